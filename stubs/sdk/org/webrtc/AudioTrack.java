// Stands in for the WebRTC Android SDK's AudioTrack.
package org.webrtc;

public class AudioTrack {
    private final String id;

    AudioTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
