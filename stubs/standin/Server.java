package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.alvevel.ekey.tools.Aes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the e-key server that WebInterface posts to, which can't be had here. Users, rooms
 * and each room's lock come from a data file (stubs/data.json); accounts registered while it runs
 * are kept in memory. Replies are {"code", "message", "data"}, 200 on success. A login sets the
 * SESSION cookie; a request that needs a session and has none gets -3. Picture and verification
 * codes are written to the log, which stands for the SMS or e-mail a user would get.
 */
public class Server {

    private static final List<String> OPEN = Arrays.asList("/security/login", "/security/logout",
            "/security/getPicValidCode", "/security/getAccountValidCode", "/security/tenantRegister",
            "/security/forgetPassword");

    public final List<String> log = new CopyOnWriteArrayList<>();
    public final List<JSONObject> openRecords = new CopyOnWriteArrayList<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<JSONObject> users = new CopyOnWriteArrayList<>();
    private final List<JSONObject> rooms = new ArrayList<>();
    private final Map<String, String> picCodes = new ConcurrentHashMap<>();
    private final Map<String, String> validCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public Server(String dataFile) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        users.addAll(data.getJSONArray("users").toJavaList(JSONObject.class));
        rooms.addAll(data.getJSONArray("rooms").toJavaList(JSONObject.class));
    }

    /** Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A lock stand-in for each room's lock in the data file. */
    public List<Lock> locks() {
        List<Lock> locks = new ArrayList<>();
        for (JSONObject room : rooms) {
            JSONObject lock = room.getJSONObject("lock");
            locks.add(new Lock(lock.getString("mac"), lock.getString("name"), lock.getString("key")));
        }
        return locks;
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? args[0] : "stubs/data.json");
        System.out.println("server stand-in on 127.0.0.1:" + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080));
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        path = path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = cookie != null && cookie.contains("SESSION=") ? cookie.replaceAll(".*SESSION=([^;]*).*", "$1") : "";
        JSONObject user = find(users, "userId", sessions.get(token));
        JSONObject reply;
        if (user == null && !OPEN.contains(path)) {
            reply = fail(-3, "Please log in");
        } else {
            reply = answer(path, p, user, token, exchange);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private JSONObject answer(String path, Map<String, String> p, JSONObject user, String token, HttpExchange exchange) throws IOException {
        String account = p.get("account");
        switch (path) {
            case "/security/login": {
                JSONObject found = find(users, "account", account);
                if (found == null || !found.getString("password").equals(p.get("password"))) {
                    return fail(1001, "Wrong account or password");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, found.getString("userId"));
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                return ok(new JSONObject().fluentPut("userAccount", account).fluentPut("userId", found.getString("userId"))
                        .fluentPut("userName", found.getString("userName")));
            }
            case "/security/logout":
                sessions.remove(token);
                return ok(null);
            case "/security/getPicValidCode": {
                String id = UUID.randomUUID().toString();
                String text = code("23456789ABCDEFGHJKLMNPQRSTUVWXYZ", 4);
                picCodes.put(id, text);
                log("picture code " + id + ": " + text);
                return ok(new JSONObject().fluentPut("codeId", id).fluentPut("imageBase64", "data:image/png;base64," + png(text)));
            }
            case "/security/getAccountValidCode": {
                if (!picCodeChecks(p)) {
                    return fail(1002, "Wrong picture code");
                }
                String code = code("0123456789", 6);
                validCodes.put(account, code);
                log("verification code for " + account + ": " + code);
                return ok(null);
            }
            case "/security/tenantRegister":
                if (!validCodes.remove(account, String.valueOf(p.get("validCode")))) {
                    return fail(1003, "Wrong verification code");
                }
                if (find(users, "account", account) != null) {
                    return fail(1004, "The account is already registered");
                }
                users.add(new JSONObject().fluentPut("userId", String.valueOf(100 + users.size())).fluentPut("account", account)
                        .fluentPut("password", p.get("password")).fluentPut("userName", p.get("userName")));
                return ok(null);
            case "/security/forgetPassword": {
                JSONObject found = find(users, "account", account);
                if (found == null) {
                    return fail(1005, "The account is not registered");
                }
                if (!validCodes.remove(account, String.valueOf(p.get("validCode")))) {
                    return fail(1003, "Wrong verification code");
                }
                found.put("password", p.get("password"));
                return ok(null);
            }
            case "/security/changePassword":
                if (!picCodeChecks(p)) {
                    return fail(1002, "Wrong picture code");
                }
                if (!user.getString("password").equals(p.get("oldPassword"))) {
                    return fail(1006, "Wrong old password");
                }
                user.put("password", p.get("newPassword"));
                return ok(null);
            case "/tenant/listRoomAuthorization": {
                JSONArray list = new JSONArray();
                for (JSONObject room : rooms) {
                    if (room.getString("userId").equals(user.getString("userId"))) {
                        JSONObject shown = (JSONObject) room.clone();
                        shown.remove("lock");
                        shown.remove("userId");
                        list.add(shown);
                    }
                }
                return ok(list);
            }
            case "/lock/getBluetoothKey":
            case "/apartment/getBluetoothKey": {
                JSONObject room = find(rooms, "roomId", p.get("roomId"));
                if (room == null || !room.getString("userId").equals(user.getString("userId"))) {
                    return fail(1007, "No authorization for this room");
                }
                long now = System.currentTimeMillis();
                Date begin = TypeUtils.castToDate(room.get("beginTime"));
                Date end = TypeUtils.castToDate(room.get("endTime"));
                if ((begin != null && now < begin.getTime()) || (end != null && now > end.getTime())) {
                    return fail(1008, "The authorization is not valid now");
                }
                JSONObject lock = room.getJSONObject("lock");
                String mac = lock.getString("mac");
                if (!mac.equalsIgnoreCase(p.get("deviceMac"))) {
                    return fail(1009, "This lock does not belong to the room");
                }
                String key = lock.getString("key");
                return ok(new JSONObject()
                        .fluentPut("keydata", Lock.keydata(mac, key, begin == null ? 0 : begin.getTime() / 1000, end == null ? 0xFFFFFFFFL : end.getTime() / 1000))
                        .fluentPut("deviceKey", Aes.encryptStr(key, Integer.parseInt(mac.substring(mac.length() - 2), 16) % 9)));
            }
            case "/apartment/bluetooothDataCallback": {
                String content = String.valueOf(p.get("content"));
                JSONObject lock = null;
                for (JSONObject room : rooms) {
                    if (room.getString("userId").equals(user.getString("userId")) && room.getJSONObject("lock").getString("mac").equals(p.get("deviceMac"))) {
                        lock = room.getJSONObject("lock");
                    }
                }
                if (lock == null || !content.startsWith("B5")) {
                    return fail(1010, "Unknown lock");
                }
                String read = Lock.read(content.substring(2), lock.getString("mac"), lock.getString("key"));
                boolean success = read != null && read.startsWith("04");
                return ok(new JSONObject().fluentPut("success", success).fluentPut("deviceStatus", success ? read.substring(2, 4) : null));
            }
            case "/lock/updateLockOpenRecord": {
                JSONObject record = new JSONObject().fluentPut("deviceId", p.get("deviceId"))
                        .fluentPut("records", JSON.parseArray(p.get("openRecordList")));
                openRecords.add(record);
                log("open record " + record);
                return ok(null);
            }
            default:
                return fail(404, "Unknown request " + path);
        }
    }

    private boolean picCodeChecks(Map<String, String> p) {
        String text = picCodes.remove(String.valueOf(p.get("picValidCodeId")));
        return text != null && text.equalsIgnoreCase(p.get("picValidCode"));
    }

    private String code(String alphabet, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return code.toString();
    }

    private static String png(String text) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        graphics.drawString(text, 16, 29);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject find(List<JSONObject> list, String field, String value) {
        for (JSONObject item : list) {
            if (value != null && value.equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("message", "OK").fluentPut("data", data);
    }

    private static JSONObject fail(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }
}
