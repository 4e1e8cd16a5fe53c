// A stand-in for the app's API server, which can't be had here: serves the app's 17 calls under
// /spicatime/<Controller>/<Action>/ on 127.0.0.1, with `data` and the answer encrypted with the
// user's key (AdvancedAesEncryption). State and rules live in StandInData.
package standin.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.security.AdvancedAesEncryption;

public class StandInApiServer {
    private static final String PREFIX = "/spicatime/";
    private final HttpServer http;
    private final StandInData data;

    private StandInApiServer(int port, StandInData data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
        http.start();
    }

    /** Starts on the port (0 = any free port) with the seed from the class path. */
    public static StandInApiServer start(int port) { return start(port, StandInData.fromClassPath()); }

    private static StandInApiServer start(int port, StandInData data) {
        try { return new StandInApiServer(port, data); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public void setUserKey(String userId, String key) { data.setKey(userId, key); }

    /** Admin side: records a clocking ("yyyy/MM/dd HH:mm") as if the user had sent it. */
    public void addClocking(String userId, String dateTime, String eventId) {
        data.call("Home/AddClocking", userId, "{\"Clockings\":[{\"DateTime\":\"" + dateTime + "\",\"EventId\":\"" + eventId + "\",\"IsOnline\":true}]}");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String action = path.substring(PREFIX.length()).replaceAll("/+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String userId = q.get("userId");
        int status = 400;
        String body = "";
        String key = data.keyOf(userId);
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
        } else if (key != null && !key.isEmpty() && q.get("data") != null) {
            String json = null;
            try { json = AdvancedAesEncryption.decrypt(q.get("data"), key); } catch (Exception e) { /* 400 */ }
            if (json != null) {
                try {
                    Object res = data.call(action, userId, json);
                    if (res == null) status = 404;
                    else { body = AdvancedAesEncryption.encrypt(new Gson().toJson(res), key); status = 200; }
                } catch (StandInData.Refused r) {
                    SuccessResponse err = new SuccessResponse();
                    err.ErrorMessage = r.getMessage();
                    body = new Gson().toJson(err);
                    status = 501;
                } catch (Exception e) {
                    status = 400; // decrypted, but not the request this call takes
                }
            }
        }
        System.out.println("POST".equals(ex.getRequestMethod()) ? path + " userId=" + userId + " -> " + status + (status == 501 ? " " + body : "")
                : ex.getRequestMethod() + " " + path + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Options: --port N (default 8089), --seed FILE, --key USERID=KEY (repeatable). */
    public static void main(String[] args) throws IOException {
        int port = 8089;
        StandInData data = null;
        Map<String, String> keys = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--seed": data = new StandInData(new InputStreamReader(Files.newInputStream(Paths.get(args[++i])), StandardCharsets.UTF_8)); break;
                case "--key": { String[] kv = args[++i].split("=", 2); keys.put(kv[0], kv[1]); break; }
                default: System.err.println("Usage: [--port N] [--seed FILE] [--key USERID=KEY ...]"); System.exit(2);
            }
        }
        if (data == null) data = StandInData.fromClassPath();
        StandInApiServer server = start(port, data);
        keys.forEach(server::setUserKey);
        for (StandInData.User u : data.users())
            System.out.println("user " + u.UserId + " " + u.Name + (u.Leader != null ? " (team of " + u.Leader + ")" : "")
                    + (u.Key == null || u.Key.isEmpty() ? " - no key yet" : " - key set"));
        System.out.println("Stand-in API server on http://127.0.0.1:" + server.getPort() + " (type this URL on the Connect screen)");
    }
}
