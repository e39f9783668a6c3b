package academy;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the academy's server, which can't be had: its web service, its WebSocket and its
 * payment pages, on localhost, working on the academy's data loaded from stubs/academy/seed.json
 * (see {@link Academy}). Every start begins from that seed.
 * <ul>
 * <li>Web service: POST http://localhost:8765/api/&lt;Name&gt;?query with JSON or form bodies and JSON
 * answers (dates in UTC);
 * the request header Code names the device (CheckLogin registers it; any other call from an
 * unregistered device, or one of an inactive student, answers 401).</li>
 * <li>Pictures: GET http://localhost:8765/img/&lt;name&gt; (the banners, and member pictures sent
 * with UpdateMemberInfo).</li>
 * <li>Payment pages: GET http://localhost:8765/pay/&lt;docId|docId...&gt;/&lt;device&gt; and
 * /payextend/&lt;studentClassID&gt;/&lt;device&gt;: pay, queue sync tasks, and redirect (302) to
 * avapay://&lt;SH&lt;id&gt;|SC&lt;id&gt;...&gt;.</li>
 * <li>Socket: ws://localhost:8766/socket/&lt;device&gt;/ava. A device is sent its own code when a
 * task is waiting for it, and "Reset" when its student is inactive.</li>
 * </ul>
 * Run from the project root: {@code java -cp <classes>:<gson>:<Java-WebSocket> academy.AcademyServer}.
 */
public class AcademyServer {

    public static final int HTTP_PORT = 8765, SOCKET_PORT = 8766;
    public static final String SEED = "stubs/academy/seed.json";
    static final String APP_ID = "ava";

    private static HttpServer http;
    private static Socket socket;
    private static Academy academy;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Academy stand-in: http://localhost:" + HTTP_PORT + "/api/ , ws://localhost:" + SOCKET_PORT
                + "/socket/<device>/" + APP_ID + " (Ctrl+C stops it)");
    }

    /** Starts both servers on the seed's data (stopping a running one first). */
    public static synchronized void start() throws IOException, InterruptedException {
        stop();
        academy = new Academy(Paths.get(SEED), "http://localhost:" + HTTP_PORT + "/img/", AcademyServer::toDevice);
        http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
        http.createContext("/api/", AcademyServer::api);
        http.createContext("/pay/", ex -> pay(ex, false));
        http.createContext("/payextend/", ex -> pay(ex, true));
        http.createContext("/img/", AcademyServer::image);
        http.start();
        socket = new Socket();
        socket.start();
        if (!socket.started.await(10, TimeUnit.SECONDS) || socket.failure != null)
            throw new IOException("socket port " + SOCKET_PORT, socket.failure);
    }

    public static synchronized void stop() throws InterruptedException {
        if (http != null) http.stop(0);
        if (socket != null) socket.stop(1000);
        http = null;
        socket = null;
    }

    /** Back to the seed's data (devices, tasks and pictures forgotten) without restarting. */
    public static synchronized void reset() throws IOException {
        academy = new Academy(Paths.get(SEED), "http://localhost:" + HTTP_PORT + "/img/", AcademyServer::toDevice);
    }

    // ----- for tests -----

    /** Queues a sync task (TaskTable a PageType ordinal, TaskType a DbOperation ordinal); its MobileAppTaskID. */
    public static long queueTask(String deviceCode, int taskTable, int taskType, long taskId) {
        return academy.queueTask(deviceCode, taskTable, taskType, taskId);
    }

    /** The task's SendState ordinal on the server (0 queued, 2 handed out, 4 done), -1 if unknown. */
    public static int taskStatus(long mobileAppTaskId) {
        return academy.taskStatus(mobileAppTaskId);
    }

    /** A new message for the student; a Sends task is queued for the student's devices. Its SendID. */
    public static long addSend(String username, String content) {
        return academy.addSend(username, content);
    }

    /** A message's MessageStatus code on the server (0 new, 1 delivered, 3 seen and reported). */
    public static int sendStatus(long sendId) {
        return academy.sendStatus(sendId);
    }

    /** Archives (or un-archives) a class; a Classes task is queued for its student's devices. */
    public static void setArchive(int studentClassId, boolean archive) {
        academy.setArchive(studentClassId, archive);
    }

    /** A document's balance: payments and discounts less its charge (below 0 = owed). */
    public static long documentAmount(long documentId) {
        return academy.documentAmount(documentId);
    }

    /** Activates or deactivates a student; a deactivated student's connected devices get "Reset". */
    public static void setActive(String username, boolean active) {
        academy.setActive(username, active);
    }

    /** The student's password as stored: the MD5 hex CheckLogin and ChangePassword compare. */
    public static String passwordHash(String username) {
        return academy.passwordHash(username);
    }

    /** Member info entry 0..15 in AEditeInfo's order (15 is the picture's URL). */
    public static String memberInfo(String username, int index) {
        return academy.memberInfo(username, index);
    }

    /** The username the device is registered to, or null. */
    public static String studentOfDevice(String deviceCode) {
        return academy.studentOfDevice(deviceCode);
    }

    // ----- web service -----

    private static void api(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String code = ex.getRequestHeaders().getFirst("Code");
            String body = read(ex.getRequestBody());
            // credentials come as form fields in the body
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                q.putAll(query(body));
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, null);
                return;
            }
            if (name.equals("CheckLogin")) {
                reply(ex, 200, new JsonPrimitive(academy.checkLogin(q.get("username"), q.get("password"), code)));
                return;
            }
            Academy.Student s = academy.studentOf(code);
            if (s == null) {
                reply(ex, 401, null);
                return;
            }
            JsonElement out;
            switch (name) {
                case "ReturnSettings": out = academy.settings(s); break;
                case "ReturnStudentClasses": out = academy.classes(s); break;
                case "ReturnStudentClass": out = academy.studentClass(s, Integer.parseInt(q.get("studentClassID"))); break;
                case "ReturnSessions": out = academy.sessions(s); break;
                case "ReturnDocuments": out = academy.documents(s); break;
                case "ReturnDocument": out = academy.document(s, Long.parseLong(q.get("documentID"))); break;
                case "ReturnShoppings": out = academy.shoppings(s); break;
                case "ReturnShopping": out = academy.shopping(s, Long.parseLong(q.get("shoppingID"))); break;
                case "ReturnSends": out = academy.sends(s, "true".equals(ex.getRequestHeaders().getFirst("AllData"))); break;
                case "ReturnBanners": out = academy.banners(); break;
                case "GetMemberInfo": out = academy.memberInfo(s); break;
                case "ChangePassword": out = new JsonPrimitive(academy.changePassword(s, q.get("password"), q.get("newPassword"))); break;
                case "UpdateMemberInfo":
                    out = academy.updateMemberInfo(s, Academy.GSON.<List<Academy.Info>>fromJson(body,
                            new TypeToken<List<Academy.Info>>() {}.getType()));
                    break;
                case "GetExtendClass": out = academy.extendInfo(s, Integer.parseInt(q.get("studentClassID"))); break;
                case "ExtendClass": out = academy.extendClass(s, Integer.parseInt(q.get("studentClassID"))); break;
                case "UpdateSends":
                    out = academy.updateSends(s, Academy.GSON.<List<Academy.SendStatus>>fromJson(body,
                            new TypeToken<List<Academy.SendStatus>>() {}.getType()));
                    break;
                case "ReturnTasks": out = academy.returnTasks(code); break;
                case "ReturnTasksDone":
                    out = academy.tasksDone(code, Academy.GSON.<List<Academy.Task>>fromJson(body,
                            new TypeToken<List<Academy.Task>>() {}.getType()));
                    break;
                default: out = null;
            }
            reply(ex, out == null ? 404 : 200, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 400, null);
        }
    }

    // ----- payment pages and pictures -----

    /** GET /pay/&lt;ids&gt;/&lt;device&gt; or /payextend/&lt;studentClassID&gt;/&lt;device&gt;. */
    private static void pay(HttpExchange ex, boolean extend) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().split("/"); // "", "pay", ids, device
            Academy.Student s = parts.length == 4 ? academy.studentOf(parts[3]) : null;
            if (s == null) {
                page(ex, 401, "دستگاه شناخته نشد");
                return;
            }
            String host;
            if (extend) {
                host = academy.payClass(s, Integer.parseInt(parts[2]));
            } else {
                List<Long> ids = new ArrayList<>();
                for (String id : parts[2].split("\\|")) ids.add(Long.parseLong(id));
                host = academy.pay(s, ids);
            }
            if (host == null) {
                page(ex, 404, "صورتحساب پیدا نشد");
                return;
            }
            ex.getResponseHeaders().set("Location", "avapay://" + host);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } catch (NumberFormatException e) {
            page(ex, 404, "صورتحساب پیدا نشد");
        }
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        byte[] bytes = academy.image(name);
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        send(ex, 200, bytes);
    }

    // ----- socket -----

    /** Sends the message to the device's open sockets. */
    public static void toDevice(String code, String message) {
        Socket s = socket;
        if (s == null) return;
        for (Map.Entry<WebSocket, String> e : s.devices.entrySet())
            if (e.getValue().equals(code) && e.getKey().isOpen()) e.getKey().send(message);
    }

    static class Socket extends WebSocketServer {
        final Map<WebSocket, String> devices = new ConcurrentHashMap<>();
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Socket() {
            super(new InetSocketAddress("localhost", SOCKET_PORT));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String[] parts = handshake.getResourceDescriptor().split("/"); // "", "socket", device, appID
            if (parts.length != 4 || !parts[1].equals("socket") || !parts[3].equals(APP_ID)) {
                conn.close();
                return;
            }
            String code = parts[2];
            devices.put(conn, code);
            if (academy.inactiveDevice(code)) conn.send("Reset");
            else if (academy.hasPendingTasks(code)) conn.send(code);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            devices.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ----- HTTP helpers -----

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, JsonElement json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, Academy.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, status, ("<html dir=\"rtl\"><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
