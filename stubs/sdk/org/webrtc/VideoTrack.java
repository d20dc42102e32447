// Stands in for the WebRTC Android SDK's VideoTrack: a remote track hands a frame to each renderer added.
package org.webrtc;

public class VideoTrack {
    private final String id;
    private final boolean remote;

    VideoTrack(String id, boolean remote) {
        this.id = id;
        this.remote = remote;
    }

    public String id() {
        return id;
    }

    public void addRenderer(VideoRenderer renderer) {
        if (remote)
            renderer.callbacks.renderFrame(new VideoRenderer.I420Frame(640, 480));
    }
}
