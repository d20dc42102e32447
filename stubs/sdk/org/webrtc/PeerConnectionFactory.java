// Stands in for the WebRTC Android SDK's PeerConnectionFactory: makes the plain stand-in objects.
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {
    /**
     * The ICE servers and constraints are ignored, and nothing is ever contacted.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, false);
    }

    public void dispose() {
    }
}
