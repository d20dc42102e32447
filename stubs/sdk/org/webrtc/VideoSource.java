// Stands in for the WebRTC Android SDK's VideoSource (the camera is a device: nothing is captured).
package org.webrtc;

public class VideoSource {
    public void dispose() {
    }
}
