// Stand-in for the app's web service and database: one in-memory store seeded from stubs/server/seed.json, served on ports 80 and 443.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    private static final String[] RCV = {"rcv_alert_msg", "rcv_update_notif", "rcv_alert_zonearea", "rcv_commercial_offer", "rcv_device_alert_mode"};
    private static JsonObject store;
    private static boolean started;
    private static int status;

    public static synchronized void start() {
        if (started) {
            return;
        }
        reset();
        // Servers started from a daemon thread get daemon dispatcher threads, so the JVM can still exit.
        final Exception[] error = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                listen();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (error[0] != null) {
            throw new RuntimeException(error[0]);
        }
        started = true;
    }

    public static synchronized void reset() {
        try {
            byte[] seed = Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
            store = JsonParser.parseString(new String(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject data() {
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server listening on http port 80 and https port 443");
        Thread.currentThread().join();
    }

    private static void listen() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", new StubServer());
        http.setExecutor(executor);
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new StubServer());
        https.setExecutor(executor);
        https.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        serve(ex);
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        // The raw text keeps a leading "//", which java.net.URI would read as a host name.
        String uri = ex.getRequestURI().toString();
        int q = uri.indexOf('?');
        String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
        String method = ex.getRequestMethod();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(ex.getRequestBody());
        status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = new HashMap<>();
            if (q >= 0) {
                parseForm(uri.substring(q + 1), p);
            }
            if (ctype.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (ctype.startsWith("application/json")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            if (method.equals("GET") && path.matches("/api/pictures/\\d+") && store.getAsJsonObject("pictures").has(path.substring(14))) {
                out = Base64.getDecoder().decode(store.getAsJsonObject("pictures").get(path.substring(14)).getAsString());
                type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else {
                JsonElement answer = route(method, path, path.split("/"), p, ctype, body);
                out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = message("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("stub server: " + method + " " + uri + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonElement route(String m, String path, String[] s, Map<String, String> p, String ctype, byte[] body) {
        if (m.equals("POST") && path.equals("/oauth/token")) {
            return login(p);
        } else if (m.equals("POST") && path.equals("/api/users/exist_verification")) {
            JsonObject o = new JsonObject();
            o.addProperty("status", userBy("email", p.get("email")) != null ? 200 : 404);
            return o;
        } else if (m.equals("POST") && path.equals("/api/signup")) {
            return signup(p);
        } else if (m.equals("POST") && path.equals("/api/passwords")) {
            JsonObject u = userBy("email", p.get("email"));
            if (u == null) {
                return errors(404, "email", "not found");
            }
            String password = UUID.randomUUID().toString().substring(0, 10);
            u.addProperty("password", password);
            System.out.println("stub server: new password for " + p.get("email") + ": " + password);
            return message("status", "sent");
        } else if (m.equals("POST") && path.equals("/api/contact_messages")) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", store.getAsJsonArray("messages").size() + 1);
            for (String k : new String[]{"first_name", "last_name", "email", "message"}) {
                msg.addProperty(k, p.get(k));
            }
            msg.addProperty("created_at", now());
            store.getAsJsonArray("messages").add(msg);
            status = 201;
            return msg;
        } else if (m.equals("GET") && path.matches("/devices/[^/]+\\.json")) {
            // An unknown uid gives an empty array, where the Firebase REST API answers null for a
            // path with no data.
            return devicesOf(userBy("uid", s[2].substring(0, s[2].length() - 5)));
        } else if (m.equals("GET") && path.matches("/users/[^/]+\\.json")) {
            JsonObject u = userBy("uid", s[2].substring(0, s[2].length() - 5));
            if (u == null) {
                return JsonNull.INSTANCE;
            }
            JsonObject o = new JsonObject();
            for (String k : RCV) {
                o.add(k, u.get(k));
            }
            return o;
        } else if (!path.matches("/api/(users/[^/]+|remove_notification_token|devices/\\d+(/(pictures|create_sharing|remove_sharing|is_shared))?)")) {
            // Other paths, .json ones included, answer 404; the Firebase REST API answers null
            // with status 200 for a path holding no data.
            return notFound();
        }

        // The calls below send an access token.
        JsonObject me = p.containsKey("access_token") ? userBy("id", store.getAsJsonObject("tokens").has(p.get("access_token"))
                ? store.getAsJsonObject("tokens").get(p.get("access_token")).getAsString() : null) : null;
        if (me == null) {
            status = 401;
            return message("error", "invalid_token");
        }
        if (m.equals("POST") && path.equals("/api/remove_notification_token")) {
            return message("status", "ok");
        } else if (s[2].equals("users") && (m.equals("PUT") || m.equals("PATCH"))) {
            if (!me.get(m.equals("PUT") ? "uid" : "id").getAsString().equals(s[3])) {
                status = 403;
                return message("error", "forbidden");
            }
            for (String k : m.equals("PUT") ? new String[]{"first_name", "last_name", "birthdate", "mobile_phone", "email", "country"} : RCV) {
                if (p.containsKey(k)) {
                    if (m.equals("PUT")) {
                        me.addProperty(k, p.get(k));
                    } else {
                        me.addProperty(k, Boolean.parseBoolean(p.get(k)));
                    }
                }
            }
            JsonObject o = me.deepCopy();
            o.remove("password");
            return o;
        } else if (!s[2].equals("devices")) {
            return notFound();
        }

        JsonObject d = deviceById(s[3]);
        if (d == null) {
            return notFound();
        }
        boolean own = d.get("owner").getAsInt() == me.get("id").getAsInt();
        JsonArray shares = d.getAsJsonArray("shared_with");
        String action = s.length > 4 ? m + " " + s[4] : m;
        if (!own && shareOf(d, me.get("email").getAsString()) == null
                || !own && (action.equals("DELETE") || action.equals("POST create_sharing"))) {
            status = 403;
            return message("error", "forbidden");
        }
        switch (action) {
            case "PATCH":
                if (p.containsKey("name")) {
                    d.addProperty("name", p.get("name"));
                }
                if (p.containsKey("alert_mode")) {
                    d.addProperty("alert_mode", Boolean.parseBoolean(p.get("alert_mode")));
                }
                return deviceJson(d, me);
            case "DELETE":
                store.getAsJsonArray("devices").remove(d);
                status = 204;
                return null;
            case "POST pictures":
                byte[] photo = part(body, ctype, "photo");
                if (photo == null) {
                    return errors(422, "photo", "can't be blank");
                }
                int id = 1;
                for (String k : store.getAsJsonObject("pictures").keySet()) {
                    id = Math.max(id, Integer.parseInt(k) + 1);
                }
                store.getAsJsonObject("pictures").addProperty(String.valueOf(id), Base64.getEncoder().encodeToString(photo));
                d.addProperty("picture_id", id);
                JsonObject data = new JsonObject();
                data.add("data", new JsonObject());
                data.getAsJsonObject("data").addProperty("id", id);
                JsonArray list = new JsonArray();
                list.add(data);
                return list;
            case "POST create_sharing":
                JsonObject target = userBy("email", p.get("email"));
                if (target == null || target == me) {
                    return errors(404, "email", "not found");
                }
                if (shareOf(d, target.get("email").getAsString()) == null) {
                    JsonObject share = new JsonObject();
                    share.addProperty("email", target.get("email").getAsString());
                    share.addProperty("shared_time", now());
                    shares.add(share);
                }
                return sharedEmails(d);
            case "POST remove_sharing":
                if (!own && !me.get("email").getAsString().equalsIgnoreCase(p.get("email"))) {
                    status = 403;
                    return message("error", "forbidden");
                }
                JsonObject share = shareOf(d, p.get("email"));
                if (share == null) {
                    return errors(404, "email", "not found");
                }
                shares.remove(share);
                return sharedEmails(d);
            case "POST is_shared":
                return shares.size() > 0 ? sharedEmails(d) : message("error", "not shared");
            default:
                return notFound();
        }
    }

    private static JsonElement login(Map<String, String> p) {
        JsonObject u = userBy("email", p.get("username"));
        if (u == null || !u.get("password").getAsString().equals(p.get("password"))) {
            status = 401;
            return message("error", "invalid_grant");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.getAsJsonObject("tokens").add(token, u.get("id"));
        String uid = u.get("uid").getAsString();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        // Only a uid claim under alg none with a fixed text as signature; a real Firebase custom
        // token is RS256-signed by a service account and also carries iss, sub, aud, iat and exp.
        o.addProperty("firebase_token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8)) + ".stub-signature");
        o.addProperty("firebase_uid", uid);
        for (String k : new String[]{"id", "email", "first_name", "last_name", "birthdate", "mobile_phone", "country"}) {
            o.add(k, u.get(k));
        }
        return o;
    }

    private static JsonElement signup(Map<String, String> p) {
        if (p.get("email") == null || p.get("email").isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
            return errors(422, "email", "can't be blank");
        }
        if (userBy("email", p.get("email")) != null) {
            return errors(422, "email", "has already been taken");
        }
        JsonArray users = store.getAsJsonArray("users");
        int id = 1;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("uid", "uid-" + id);
        for (String k : new String[]{"email", "password", "first_name", "last_name", "birthdate", "mobile_phone", "country"}) {
            u.addProperty(k, p.get(k));
        }
        for (String k : RCV) {
            u.addProperty(k, !k.equals("rcv_commercial_offer"));
        }
        u.addProperty("created_at", now());
        users.add(u);

        JsonObject o = new JsonObject();
        for (String k : new String[]{"email", "first_name", "last_name", "mobile_phone", "birthdate", "created_at"}) {
            o.add(k.replace('_', '-'), u.get(k));
        }
        o.add("updated-at", u.get("created_at"));
        for (String k : RCV) {
            o.addProperty(k.replace('_', '-'), u.get(k).getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("user", o);
        status = 201;
        return answer;
    }

    /** The user's own devices, then those shared with them, as the database read answers them. */
    private static JsonArray devicesOf(JsonObject u) {
        JsonArray own = new JsonArray();
        JsonArray shared = new JsonArray();
        if (u != null) {
            for (JsonElement e : store.getAsJsonArray("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("owner").getAsInt() == u.get("id").getAsInt()) {
                    own.add(deviceJson(d, u));
                } else if (shareOf(d, u.get("email").getAsString()) != null) {
                    shared.add(deviceJson(d, u));
                }
            }
        }
        own.addAll(shared);
        return own;
    }

    private static JsonObject deviceJson(JsonObject d, JsonObject reader) {
        JsonObject o = d.deepCopy();
        o.remove("owner");
        o.remove("shared_with");
        boolean own = d.get("owner").getAsInt() == reader.get("id").getAsInt();
        o.addProperty("own_device", own);
        if (own) {
            o.add("shared_time", JsonNull.INSTANCE);
            o.add("shared_emails", sharedEmails(d).get("data"));
        } else {
            o.add("shared_time", shareOf(d, reader.get("email").getAsString()).get("shared_time"));
        }
        return o;
    }

    private static JsonObject sharedEmails(JsonObject d) {
        JsonArray emails = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("shared_with")) {
            emails.add(e.getAsJsonObject().get("email"));
        }
        JsonObject o = new JsonObject();
        o.add("data", emails);
        return o;
    }

    private static JsonObject shareOf(JsonObject d, String email) {
        for (JsonElement e : d.getAsJsonArray("shared_with")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userBy(String key, String value) {
        for (JsonElement e : store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject deviceById(String id) {
        for (JsonElement e : store.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject message(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject notFound() {
        status = 404;
        return message("error", "not found");
    }

    private static JsonObject errors(int code, String field, String text) {
        status = code;
        JsonArray list = new JsonArray();
        list.add(text);
        JsonObject fields = new JsonObject();
        fields.add(field, list);
        JsonObject o = new JsonObject();
        o.add("errors", fields);
        return o;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void parseForm(String text, Map<String, String> into) {
        try {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** The bytes of the multipart/form-data part with the given name, or null. */
    private static byte[] part(byte[] body, String ctype, String name) {
        String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                String data = part.substring(start + 4);
                return data.substring(0, data.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
