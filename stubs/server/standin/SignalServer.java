// Stands in for the signalling server (socket.io) and for the door terminals (a device) that answer
// the app's calls through it. The terminals are those of the data file (system property standin.data,
// else stubs/data.json): one whose Door is not "offline" answers a call, an offline one never does.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SignalServer {
    public static final int PORT = 8090;
    private static final String SDP = "v=0\r\no=- 2 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 98\r\n";
    private static SignalServer instance;

    private final SocketIOServer server;
    private final Map<String, String> doors = new HashMap<>();   // CallerID -> Door
    private final Map<String, Call> calls = new HashMap<>();     // CallerID -> the terminal's call

    /** What a terminal knows of its call with an app client. */
    private static final class Call {
        UUID client;
        boolean connected;
        final List<String> received = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private SignalServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        // 1.7.x has sent the client its CONNECT packet before the connect listeners run.
        server.addConnectListener(client -> client.sendEvent("id", client.getSessionId().toString()));
        server.addDisconnectListener(this::onDisconnect);
        server.addEventListener("message", Map.class, (client, data, ack) -> onMessage(client, data));
        loadDoors();
    }

    /** Starts the server on 127.0.0.1:8090 once; later calls return the same one. */
    public static synchronized SignalServer start() {
        if (instance == null) {
            SignalServer signal = new SignalServer();
            signal.server.start();
            instance = signal;
        }
        return instance;
    }

    /** Forgets the terminals' calls and reads the data file again. */
    public synchronized void reset() {
        calls.clear();
        loadDoors();
    }

    /** True when the terminal with this CallerID has got the app's answer and nobody hung up since. */
    public synchronized boolean isConnected(String callerId) {
        Call call = calls.get(callerId);
        return call != null && call.connected;
    }

    /** The terminal hangs up: it sends "bye" to the app client it is in a call with. */
    public synchronized void hangUp(String callerId) {
        Call call = calls.get(callerId);
        if (call == null || call.client == null)
            return;
        SocketIOClient client = server.getClient(call.client);
        if (client != null)
            client.sendEvent("message", message(callerId, "bye", Map.of()));
        call.connected = false;
    }

    /** Types of the messages the terminal with this CallerID got, in order. */
    public synchronized List<String> received(String callerId) {
        Call call = calls.get(callerId);
        return call == null ? new ArrayList<>() : new ArrayList<>(call.received);
    }

    private synchronized void onMessage(SocketIOClient sender, Map<String, Object> data) {
        String to = String.valueOf(data.get("to"));
        String type = String.valueOf(data.get("type"));
        SocketIOClient target = client(to);
        if (target != null) {
            Map<String, Object> relayed = new LinkedHashMap<>(data);
            relayed.put("from", sender.getSessionId().toString());
            target.sendEvent("message", relayed);
            return;
        }
        String door = doors.get(to);
        if (door == null || door.equals("offline"))
            return;     // nobody there: the caller's timeout ends the call
        Call call = calls.computeIfAbsent(to, id -> new Call());
        call.received.add(type);
        if (type.equals("init")) {
            call.client = sender.getSessionId();
            call.connected = false;
            sender.sendEvent("message", message(to, "offer", Map.of("type", "offer", "sdp", SDP)));
            sender.sendEvent("message", message(to, "candidate", Map.of("label", 0, "id", "audio",
                    "candidate", "candidate:2 1 udp 2122260223 127.0.0.1 50002 typ host")));
        } else if (type.equals("answer")) {
            call.client = sender.getSessionId();
            call.connected = true;
        } else if (type.equals("bye")) {
            call.connected = false;
        }
    }

    private synchronized void onDisconnect(SocketIOClient client) {
        for (Call call : calls.values())
            if (client.getSessionId().equals(call.client))
                call.connected = false;
    }

    private SocketIOClient client(String id) {
        try {
            return server.getClient(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, Object> message(String from, String type, Map<String, Object> payload) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("from", from);
        message.put("type", type);
        message.put("payload", payload);
        return message;
    }

    private void loadDoors() {
        doors.clear();
        File file = new File(System.getProperty("standin.data", "stubs/data.json"));
        try {
            for (JsonNode terminal : new ObjectMapper().readTree(file).path("terminals"))
                doors.put(terminal.path("CallerID").asText(), terminal.path("Door").asText("online"));
        } catch (IOException e) {
            System.err.println("SignalServer: no terminals, can't read " + file.getAbsolutePath() + ": " + e);
        }
    }
}
