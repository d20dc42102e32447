/*
 * Runs video calls with up to two remote peers over socket.io signalling. The constructor
 * registers handlers and connects. Incoming "message" events go to onMessage, which creates a Peer
 * on "init" or "offer" and drives the offer/answer and ICE candidate exchange. Each Peer observes
 * its own PeerConnection and sends its descriptions and candidates back through sendMessage. The
 * peers array is shared between the socket thread, WebRTC callbacks and onDestroy, and is only
 * touched under the client's lock; start should run before any peer appears so that peers get the
 * local stream.
 */
package com.lannelix.webrtcclient;

import android.content.Context;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SdpObserver;

/**
 * Video call over socket.io signalling. The server gives this client an id ("id"); messages
 * {to, type, payload} go out as "message" and come back as {from, type, payload}; one peer
 * connection per remote id, its endPoint being its slot.
 */
public class WebRtcClient {
    /**
     * A third remote id gets no slot, so its init or offer is ignored.
     */
    private static final int MAX_PEER = 2;

    private final Peer[] peers = new Peer[MAX_PEER];    // a peer's endPoint is its index
    /**
     * Nothing here adds servers, so every connection is created with this empty list.
     */
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
    /**
     * Shared by createPeerConnection, createOffer and createAnswer.
     */
    private final MediaConstraints pcConstraints = new MediaConstraints();
    private final PeerConnectionFactory factory = new PeerConnectionFactory();
    private final PeerConnectionParameters params;
    private final RtcListener listener;
    private final Socket client;
    /**
     * Written by start and read when a Peer is built on the socket thread.
     */
    private volatile MediaStream localMS;
    /**
     * Set before anything is torn down, so late socket events and observer callbacks stop reaching
     * the listener.
     */
    private volatile boolean destroyed = false;

    public interface RtcListener {
        void onCallReady(String callId);
        void onStatusChanged(String newStatus);
        void onLocalStream(MediaStream localStream);
        void onAddRemoteStream(MediaStream remoteStream, int endPoint);
        void onRemoveRemoteStream(int endPoint);
    }

    // context and eglBase are what the native SDK would need; the calls made here need neither.
    public WebRtcClient(RtcListener listener, String host, PeerConnectionParameters params, Context context,
                        EglBase eglBase) {
        this.listener = listener;
        this.params = params;
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        try {
            // A malformed host is rethrown unchecked; the handlers below are registered before
            // connect so that the first "id" is not missed.
            client = IO.socket(host);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("bad signalling address: " + host, e);
        }
        client.on("id", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (!destroyed)
                    WebRtcClient.this.listener.onCallReady((String) args[0]);
            }
        });
        client.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // A message missing from, type or a payload field is logged and dropped.
                    onMessage((JSONObject) args[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        client.connect();
    }

    public void sendMessage(String to, String type, JSONObject payload) throws JSONException {
        // JSONObject.put with null would remove the key, so JSONObject.NULL keeps "payload"
        // present.
        client.emit("message", new JSONObject().put("to", to).put("type", type)
                .put("payload", payload == null ? JSONObject.NULL : payload));
    }

    /** Makes the local stream (audio, and video when it is a video call). */
    public void start(String name) {
        // Peers created before this call never get the stream, because Peer adds localMS only at
        // construction.
        MediaStream stream = factory.createLocalMediaStream(name);
        if (params.videoCallEnabled)
            stream.addTrack(factory.createVideoTrack("ARDAMSv0", factory.createVideoSource(false)));
        stream.addTrack(factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints())));
        localMS = stream;
        listener.onLocalStream(stream);
    }

    /** Ends every call silently and leaves the signalling server. */
    public void onDestroy() {
        destroyed = true;
        Peer[] all;
        synchronized (this) {
            // The slots are copied and cleared under the lock, so an onIceConnectionChange racing
            // with this finds its slot empty and neither disposes the connection again nor
            // notifies the listener.
            all = peers.clone();
            Arrays.fill(peers, null);
        }
        for (Peer peer : all)
            if (peer != null)
                peer.pc.dispose();
        // Disposed only after all of its connections.
        factory.dispose();
        client.off();
        client.disconnect();    // in this client disconnect() is close(): the socket is closed too
    }

    private void onMessage(JSONObject data) throws JSONException {
        if (destroyed)
            return;
        String from = data.getString("from");
        String type = data.getString("type");
        Peer peer = getPeer(from);
        // Worked flow: B sends "init", so this side creates an offer, which onCreateSuccess sends
        // to B as "offer"; B replies with "answer", handled below, while both sides trade
        // "candidate" messages.
        if (type.equals("init")) {
            if (peer == null)
                peer = addPeer(from);
            if (peer != null)
                peer.pc.createOffer(peer, pcConstraints);
        } else if (type.equals("offer")) {
            if (peer == null) {
                peer = addPeer(from);
                if (peer == null)
                    return;
                // Reported only when the offer opens a new connection, not when a known peer sends
                // another offer.
                listener.onStatusChanged("CONNECTING");
            }
            peer.pc.setRemoteDescription(peer, description(data.getJSONObject("payload")));
            peer.pc.createAnswer(peer, pcConstraints);
        } else if (peer == null) {
            return;
        } else if (type.equals("answer")) {
            peer.pc.setRemoteDescription(peer, description(data.getJSONObject("payload")));
        } else if (type.equals("candidate")) {
            JSONObject payload = data.getJSONObject("payload");
            peer.pc.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"),
                    payload.getString("candidate")));
        } else if (type.equals("bye")) {
            // The slot is freed only in onIceConnectionChange or onDestroy, not here.
            peer.pc.close();
        }
    }

    private static SessionDescription description(JSONObject payload) throws JSONException {
        // The payload has the shape {type, sdp}; for example, type "offer" maps to Type.OFFER.
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(payload.getString("type")),
                payload.getString("sdp"));
    }

    private synchronized Peer getPeer(String id) {
        for (Peer peer : peers)
            if (peer != null && peer.id.equals(id))
                return peer;
        return null;
    }

    /**
     * Takes the lowest free slot: with slot 0 in use, a new peer gets endPoint 1.
     */
    private synchronized Peer addPeer(String id) {
        for (int i = 0; i < MAX_PEER; i++)
            if (peers[i] == null)
                return peers[i] = new Peer(id, i);
        return null;
    }

    private class Peer implements SdpObserver, PeerConnection.Observer {
        private final String id;
        private final int endPoint;
        private final PeerConnection pc;

        Peer(String id, int endPoint) {
            this.id = id;
            this.endPoint = endPoint;
            pc = factory.createPeerConnection(iceServers, pcConstraints, this);
            if (localMS != null)
                pc.addStream(localMS);
        }

        /**
         * The message type is the description's own type, "offer" or "answer", which is what
         * onMessage on the far side switches on.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                sendMessage(id, sdp.type.canonicalForm(), new JSONObject()
                        .put("type", sdp.type.canonicalForm()).put("sdp", sdp.description));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                // The keys label, id and candidate match what the candidate branch of onMessage
                // reads.
                sendMessage(id, "candidate", new JSONObject().put("label", candidate.sdpMLineIndex)
                        .put("id", candidate.sdpMid).put("candidate", candidate.sdp));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            if (state != PeerConnection.IceConnectionState.DISCONNECTED
                    && state != PeerConnection.IceConnectionState.CLOSED)
                return;
            // Checked and cleared under the lock so that only one of this method and onDestroy
            // disposes the connection; a DISCONNECTED followed by CLOSED is thus handled once.
            synchronized (WebRtcClient.this) {
                if (destroyed || peers[endPoint] != this)
                    return;
                peers[endPoint] = null;
            }
            pc.dispose();
            listener.onRemoveRemoteStream(endPoint);
            listener.onStatusChanged("DISCONNECTED");
        }

        @Override
        public void onAddStream(MediaStream stream) {
            if (!destroyed)
                listener.onAddRemoteStream(stream, endPoint + 1);
        }
    }
}
