// Stands in for the HR, door-terminal and update servers the app calls over HTTP
// (Account/*, Person/Get, Operator/Get, Terminal/*, photos, download/.../ver.txt and the apk).
// All their hosts map to 127.0.0.1 (stubs/hosts), so one server on 127.0.0.1:80 routes by path only.
// Data: the file in system property standin.data (default stubs/data.json); photo.png beside it.
package standin;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class HrServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Comparator<Map<String, Object>> BY_TIME = Comparator
            .comparing((Map<String, Object> r) -> (String) r.get("CallTime"))
            .thenComparing(r -> Integer.parseInt((String) r.get("RecordID")));
    private static HrServer instance;

    private final ObjectMapper json = new ObjectMapper();
    private final Path dataFile = Paths.get(System.getProperty("standin.data", "stubs/data.json"));

    private volatile String version;
    private volatile boolean down;
    private Map<String, Map<String, Object>> accounts;   // LoginName -> account
    private Map<String, Map<String, Object>> terminals;  // TerminalID -> terminal
    private List<Map<String, Object>> records;           // each with a RecordID
    private final Map<String, String> tokens = new HashMap<>();        // token -> LoginName
    private final Map<String, String> passwords = new HashMap<>();     // LoginName -> MD5 hex
    private final Map<String, Map<String, String>> bindings = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Integer> opens = new HashMap<>();
    private final Map<String, String> tasks = new HashMap<>();         // TaskID -> RecordID
    private int nextId;

    private HrServer() throws IOException {
        reset();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static synchronized HrServer start() {
        if (instance == null) {
            try {
                instance = new HrServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the HR stand-in on 127.0.0.1:80", e);
            }
        }
        return instance;
    }

    // ---- test / ops API (JDK types only) ----

    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        Map<String, Object> data;
        try {
            data = json.readValue(dataFile.toFile(), new TypeReference<Map<String, Object>>() { });
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
        version = (String) data.get("version");
        accounts = new LinkedHashMap<>();
        terminals = new LinkedHashMap<>();
        records = new ArrayList<>();
        for (Map<?, ?> m : List.of(tokens, passwords, bindings, pushTokens, opens, tasks)) {
            m.clear();
        }
        nextId = 1;
        for (Map<String, Object> a : (List<Map<String, Object>>) data.get("accounts")) {
            accounts.put((String) a.get("LoginName"), a);
            passwords.put((String) a.get("LoginName"), md5((String) a.get("Password")));
        }
        for (Map<String, Object> t : (List<Map<String, Object>>) data.get("terminals")) {
            terminals.put((String) t.get("TerminalID"), t);
        }
        for (Map<String, Object> r : (List<Map<String, Object>>) data.get("records")) {
            r.put("RecordID", String.valueOf(nextId++));
            records.add(r);
        }
    }

    /** A door calls loginName: returns the push text "30:CallerID,TaskID,RecordID,TerminalName,TerminalID". */
    public synchronized String ring(String terminalId, String loginName) {
        Map<String, Object> t = terminals.get(terminalId);
        if (t == null || !accounts.containsKey(loginName)) {
            throw new IllegalArgumentException("unknown terminal or account: " + terminalId + ", " + loginName);
        }
        Map<String, Object> r = newRecord(loginName, terminalId, 0, 0);
        String taskId = "task" + r.get("RecordID");
        tasks.put(taskId, (String) r.get("RecordID"));
        return "30:" + t.get("CallerID") + "," + taskId + "," + r.get("RecordID") + ","
                + t.get("TerminalName") + "," + terminalId;
    }

    public synchronized String passwordMd5(String login) {
        return passwords.get(login);
    }

    /** {DeviceID, DeviceManufaturer} of the last DeviceBind, or null. */
    public synchronized Map<String, String> deviceBinding(String login) {
        Map<String, String> b = bindings.get(login);
        return b == null ? null : new HashMap<>(b);
    }

    public synchronized String hwPushToken(String login) {
        return pushTokens.get(login);
    }

    public synchronized int opens(String terminalId) {
        return opens.getOrDefault(terminalId, 0);
    }

    /** A copy of the record (RecordID, LoginName, TerminalID, CallDirection, CallStatus, CommunicaitonTime, CallTime), or null. */
    public synchronized Map<String, Object> record(String recordId) {
        Map<String, Object> r = findRecord(recordId);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    public synchronized String lastRecordId() {
        return String.valueOf(nextId - 1);
    }

    /** While down, every request is dropped unanswered, as by a server that is unreachable. */
    public void down(boolean isDown) {
        down = isDown;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            if (down) {
                return;
            }
            String path = ex.getRequestURI().getPath();
            // Every photo path gets the same photo.png beside the data file, whatever person it
            // names.
            if (path.startsWith("/photo/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Files.readAllBytes(dataFile.resolveSibling("photo.png")));
            } else if (path.equals("/download/FaceMJ/ver.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", version.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download/FaceMJ/FaceMJ.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                Map<String, Object> answer;
                try {
                    answer = answer(path, query(ex.getRequestURI().getRawQuery()));
                } catch (RuntimeException e) {
                    answer = error(3, "bad request: " + e);
                }
                int status = Integer.valueOf(404).equals(answer.get("Code")) ? 404 : 200;
                send(ex, status, "application/json; charset=utf-8", json.writeValueAsBytes(answer));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    // The update package: 64 KB, more than the app's progress arithmetic needs.
    private static byte[] apk() {
        // All zero bytes, so only the length matters to a downloader; it is not a valid package
        // archive.
        return new byte[64 * 1024];
    }

    /** The JSON answer of an API path (Code 404 when there is no such path). */
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> answer(String path, Map<String, String> q) {
        if (path.equals("/Account/Login")) {
            String login = q.getOrDefault("account", "");
            if (!accounts.containsKey(login) || !passwords.get(login).equalsIgnoreCase(q.getOrDefault("Password", ""))) {
                return error(1, "wrong account or password");
            }
            Map<String, Object> a = accounts.get(login);
            // A fresh random token per login, kept in memory until reset and never expired; AppID
            // is fixed, and AppToken is only "app-" plus the token's first eight characters.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, login);
            return ok(List.of(map("AppID", "door-app", "AppToken", "app-" + token.substring(0, 8), "Token", token,
                    "EmployeeID", a.get("EmployeeID"), "AccountCode", a.get("AccountCode"),
                    "DivisionName", a.getOrDefault("DivisionName", ""))));
        }
        if (!path.matches("/(Account|Terminal)/.*|/(Person|Operator)/Get")) {
            return error(404, "no such path: " + path);
        }
        String login = tokens.get(q.getOrDefault("Token", ""));
        if (login == null) {
            return error(2, "invalid token");
        }
        Map<String, Object> account = accounts.get(login);
        List<String> mine = (List<String>) account.get("Terminals");
        String terminalId = q.getOrDefault("TerminalID", "");
        switch (path) {
            case "/Person/Get":
            case "/Operator/Get": {
                Map<String, Object> a = accounts.values().stream()
                        .filter(x -> x.get("EmployeeID").equals(q.get("ID"))).findFirst().orElse(null);
                if (a == null) {
                    return error(3, "no such person");
                }
                if (path.equals("/Operator/Get")) {
                    return ok(map("ID", a.get("EmployeeID"), "Name", a.get("Name")));
                }
                return ok(map("ID", a.get("EmployeeID"), "Name", a.get("Name"),
                        "Photo", a.getOrDefault("Photo", ""), "RoomNumber", a.getOrDefault("RoomNumber", "")));
            }
            case "/Account/DeviceBind":
                bindings.put(login, Map.of("DeviceID", q.getOrDefault("DeviceID", ""),
                        "DeviceManufaturer", q.getOrDefault("DeviceManufaturer", "")));
                return ok("0");
            case "/Account/UpdateHWPushToken":
                pushTokens.put(login, q.getOrDefault("HwPushToken", ""));
                return ok("0");
            case "/Account/ChangePassword": {
                String newMd5 = q.getOrDefault("newPassword", "");
                if (!passwords.get(login).equalsIgnoreCase(q.getOrDefault("OldPassword", "")) || newMd5.isEmpty()) {
                    return error(4, "old password is wrong");
                }
                passwords.put(login, newMd5.toLowerCase());
                return ok("0");
            }
            case "/Terminal/GetMyTerminals": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : mine) {
                    Map<String, Object> t = terminals.get(id);
                    list.add(map("TerminalID", id, "TerminalName", t.get("TerminalName"), "CallerID", t.get("CallerID")));
                }
                return ok(list);
            }
            case "/Terminal/GetCallRecordByPage": {
                int start = Integer.parseInt(q.getOrDefault("iStart", "0"));
                int size = Integer.parseInt(q.getOrDefault("PageSize", "20"));
                List<Map<String, Object>> list = new ArrayList<>();
                records.stream().filter(r -> login.equals(r.get("LoginName"))).sorted(BY_TIME.reversed())
                        .skip(Math.max(start, 0)).limit(Math.max(size, 0))
                        .forEach(r -> list.add(map("TerminalName", terminals.get(r.get("TerminalID")).get("TerminalName"),
                                "CallDirection", r.get("CallDirection"), "CallStatus", r.get("CallStatus"),
                                "CommunicaitonTime", r.get("CommunicaitonTime"), "CallTime", r.get("CallTime"))));
                return ok(list);
            }
            case "/Terminal/RemoteOpen": {
                // The door's state comes only from the data file's Door field: a terminal not on
                // the account or "locked" gives -1, "offline" gives -2, and anything else counts
                // one open in opens.
                Object door = terminals.containsKey(terminalId) ? terminals.get(terminalId).get("Door") : null;
                if (!mine.contains(terminalId) || "locked".equals(door)) {
                    return ok("-1");
                }
                if ("offline".equals(door)) {
                    return ok("-2");
                }
                opens.merge(terminalId, 1, Integer::sum);
                return ok("0");
            }
            case "/Terminal/MakeCallFromApp":
                if (!mine.contains(terminalId)) {
                    return error(3, "not your terminal");
                }
                return ok(newRecord(login, terminalId, 1, 2).get("RecordID"));
            case "/Terminal/MakeCallResponse": {
                String recordId = tasks.get(q.getOrDefault("TaskID", ""));
                Map<String, Object> r = findRecord(recordId);
                if (r == null || !recordId.equals(q.get("RecordID"))) {
                    return error(3, "no such task or record");
                }
                // CALL_OPERATION Agree, Refuse, OpenDoor -> CALL_STATUS Calling, Refused, EndCall (0 s)
                int operation = Integer.parseInt(q.getOrDefault("Status", ""));
                r.put("CallStatus", new int[] {2, 1, 3}[operation]);
                return ok("0");
            }
            case "/Terminal/EndCallFromApp": {
                Map<String, Object> r = q.containsKey("RecordID") ? findRecord(q.get("RecordID"))
                        : records.stream().filter(x -> login.equals(x.get("LoginName"))
                                && terminalId.equals(x.get("TerminalID")) && Integer.valueOf(2).equals(x.get("CallStatus")))
                        .max(BY_TIME).orElse(null);
                if (r == null) {
                    return error(3, "no such call");
                }
                r.put("CallStatus", 3);
                r.put("CommunicaitonTime", Integer.parseInt(q.getOrDefault("CallTime", "0")));
                return ok("0");
            }
            default:
                return error(404, "no such path: " + path);
        }
    }

    private Map<String, Object> newRecord(String login, String terminalId, int direction, int status) {
        Map<String, Object> r = map("RecordID", String.valueOf(nextId++), "LoginName", login, "TerminalID", terminalId,
                "CallDirection", direction, "CallStatus", status, "CommunicaitonTime", 0,
                "CallTime", LocalDateTime.now().format(TIME));
        records.add(r);
        return r;
    }

    private Map<String, Object> findRecord(String recordId) {
        return records.stream().filter(r -> r.get("RecordID").equals(recordId)).findFirst().orElse(null);
    }

    private static Map<String, Object> ok(Object result) {
        return map("Code", 0, "Result", result);
    }

    private static Map<String, Object> error(int code, String desc) {
        return map("Code", code, "ErrorDesc", desc);
    }

    /** A modifiable map of the key, value pairs, in order. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
