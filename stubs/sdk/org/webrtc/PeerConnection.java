// Stands in for the WebRTC Android SDK's PeerConnection: no media flows; its events do, synchronously
// on the caller's thread. Once both descriptions are set it is CONNECTED and adds one remote stream.
package org.webrtc;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    private final Observer observer;
    private MediaStream localStream;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Keeps only the latest stream and returns true; the SDK holds several.
     */
    public boolean addStream(MediaStream stream) {
        localStream = stream;
        return true;
    }

    /**
     * Constraints are ignored and creation never fails; the SDP lists only the added stream's
     * tracks.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, makeSdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, makeSdp()));
    }

    /**
     * Any description is accepted unchecked, and each call emits the same loopback host candidate.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        if (!closed)
            observer.onIceCandidate(new IceCandidate("audio", 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"));
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    /**
     * The candidate is ignored.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return !closed;
    }

    public void close() {
        if (closed)
            return;
        closed = true;
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }

    /**
     * Only marks it closed, without the CLOSED event that close fires.
     */
    public void dispose() {
        closed = true;
    }

    private void connectIfReady() {
        if (connected || closed || localDescription == null || remoteDescription == null)
            return;
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        MediaStream remote = new MediaStream("remote");
        remote.addTrack(new VideoTrack("remote_v0", true));
        remote.addTrack(new AudioTrack("remote_a0"));
        observer.onAddStream(remote);
    }

    private String makeSdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (localStream != null) {
            for (AudioTrack track : localStream.audioTracks)
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:").append(localStream.label())
                        .append(' ').append(track.id()).append("\r\n");
            for (VideoTrack track : localStream.videoTracks)
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 98\r\na=msid:").append(localStream.label())
                        .append(' ').append(track.id()).append("\r\n");
        }
        return sdp.toString();
    }
}
