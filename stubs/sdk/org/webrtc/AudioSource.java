// Stands in for the WebRTC Android SDK's AudioSource (the microphone is a device: nothing is captured).
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
