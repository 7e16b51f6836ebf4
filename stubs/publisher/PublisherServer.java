// Stand-in for the publisher's server, serving our own sample data (publisher/data/) on this machine.
// All mutable state is kept in java.* objects under one system property, shared by every class loader of the JVM.
package publisher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PublisherServer {

    public static final int DEFAULT_PORT = 18089;

    private static final String STATE_KEY = "publisher.PublisherServer.state";
    private static final String DATA = "/publisher/data/";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String NAME = "([A-Za-z0-9_-]+)";

    private record Reply(int status, String type, byte[] body) {
    }

    public static synchronized void start(int port) {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            if (props.get(STATE_KEY) != null)
                return;
            try {
                Map<String, Object> st = new ConcurrentHashMap<>();
                st.put("port", port);
                st.put("nextId", 1);
                List<Map<String, Object>> users = new ArrayList<>();
                st.put("users", users);
                st.put("opened", new ArrayList<String>());
                st.put("confirmed", new ArrayList<String>());
                st.put("recovered", new ArrayList<String>());
                st.put("usedCodes", new LinkedHashSet<String>());
                JsonObject seed = JsonParser.parseString(text(DATA + "users.json")).getAsJsonObject();
                List<String> codes = new ArrayList<>();
                for (JsonElement c : seed.getAsJsonArray("promoCodes"))
                    codes.add(c.getAsString());
                st.put("promoCodes", codes);
                for (JsonElement e : seed.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    Map<String, Object> user = newUser(st, u.get("mail").getAsString(), u.get("password").getAsString(), "1");
                    for (JsonElement p : u.getAsJsonArray("purchases"))
                        purchases(user).add(p.getAsString());
                }

                HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "publisher-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", PublisherServer::handle);
                // the dispatcher thread inherits daemon status from the thread that starts it
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                props.put(STATE_KEY, st);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("Cannot start the publisher server on port " + port, e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Publisher server running at http://localhost:" + port);
        Thread.currentThread().join();
    }

    public static List<String> openedArticles() {
        return copy("opened");
    }

    public static List<String> confirmedPurchases() {
        return copy("confirmed");
    }

    public static List<String> recoveredPurchases() {
        return copy("recovered");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(STATE_KEY);
    }

    @SuppressWarnings("unchecked")
    private static List<String> copy(String key) {
        Map<String, Object> st = state();
        if (st == null)
            return new ArrayList<>();
        synchronized (st) {
            return new ArrayList<>((List<String>) st.get(key));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> map, String key) {
        return (List<String>) map.get(key);
    }

    private static List<String> purchases(Map<String, Object> user) {
        return list(user, "purchases");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> users(Map<String, Object> st) {
        return (List<Map<String, Object>>) st.get("users");
    }

    private static Map<String, Object> newUser(Map<String, Object> st, String mail, String password, String newspaperId) {
        int id = (Integer) st.get("nextId");
        st.put("nextId", id + 1);
        Map<String, Object> user = new HashMap<>();
        user.put("id", String.valueOf(id));
        user.put("mail", mail);
        if (password != null)
            user.put("password", password);
        user.put("newspaper", newspaperId == null ? "1" : newspaperId);
        user.put("purchases", new ArrayList<String>());
        user.put("codes", new ArrayList<String>());
        users(st).add(user);
        return user;
    }

    private static Map<String, Object> findUser(Map<String, Object> st, String field, String value) {
        if (value == null)
            return null;
        for (Map<String, Object> u : users(st))
            if (value.equals(u.get(field)))
                return u;
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, Object> body = new HashMap<>();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0 && !ex.getRequestMethod().equals("GET")) {
                Map<?, ?> parsed = GSON.fromJson(new String(in, StandardCharsets.UTF_8), Map.class);
                if (parsed != null)
                    parsed.forEach((k, v) -> body.put(String.valueOf(k), v));
            }
            Map<String, Object> st = state();
            synchronized (st) {
                reply = route(ex, st, ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException e) {
            reply = error(400, "e_bad_request");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private static Reply route(HttpExchange ex, Map<String, Object> st, String req, Map<String, Object> b) {
        Matcher m;
        String base = "http://localhost:" + st.get("port");
        if (req.equals("POST /api/user/login")) {
            Map<String, Object> u = findUser(st, "mail", str(b, "mail"));
            if (u == null || str(b, "password") == null || !str(b, "password").equals(u.get("password")))
                return error(403, "e_wrong_credentials");
            return loginAnswer(u);
        }
        if (req.equals("POST /api/user/login/fb")) {
            String token = str(b, "accessToken");
            if (token == null || !token.matches("fb-[A-Za-z0-9_.-]+"))
                return error(403, "e_invalid_token");
            String mail = token.substring(3) + "@facebook.example";
            Map<String, Object> u = findUser(st, "mail", mail);
            return loginAnswer(u != null ? u : newUser(st, mail, null, str(b, "newspaperId")));
        }
        if (req.equals("GET /api/user/login")) {
            Map<String, Object> u = findUser(st, "refresh", ex.getRequestHeaders().getFirst("Refresh_Token"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (u == null || (auth != null && !auth.equals("Bearer " + u.get("access"))))
                return error(401, "e_invalid_token");
            return loginAnswer(u);
        }
        if (req.equals("POST /api/password"))
            return findUser(st, "mail", str(b, "mail")) == null ? error(404, "e_user_not_found") : ok();
        if (req.equals("POST /api/user")) {
            String mail = str(b, "mail"), password = str(b, "password");
            if (mail == null || mail.isEmpty() || password == null || password.isEmpty() || !Boolean.TRUE.equals(b.get("tos")))
                return error(400, "e_bad_request");
            if (findUser(st, "mail", mail) != null)
                return error(409, "e_user_exists");
            newUser(st, mail, password, str(b, "newspaperId"));
            return ok();
        }
        if (match("GET /api/Newspaper/" + NAME + "/GetInformation", req) != null)
            return json(200, Map.of("tos", text(DATA + "rules.html")));
        if (req.equals("POST /api/purchase/confirm")) {
            String product = str(b, "IdProduct");
            if (empty(product) || empty(str(b, "ConfirmToken")) || empty(str(b, "UUID")))
                return error(400, "e_bad_request");
            list(st, "confirmed").add(product);
            Map<String, Object> u = bearer(ex, st);
            if (u != null && !Boolean.TRUE.equals(b.get("IsSubscription")))
                grant(u, product);
            return ok();
        }

        if (req.startsWith("PUT /api/") || req.startsWith("POST /api/") || req.startsWith("GET /api/")) {
            Map<String, Object> u = bearer(ex, st);
            // a reader who is not logged in opens articles and restores purchases by the device's uuid
            boolean byDevice = (match("PUT /api/Article/" + NAME + "/Event/Open", req) != null
                    || req.equals("POST /api/AndroidPurchaseRecovery")) && !empty(str(b, "uuid"));
            if (u == null && !byDevice)
                return error(401, "e_invalid_token");
            if ((m = match("PUT /api/Article/" + NAME + "/Event/Open", req)) != null) {
                list(st, "opened").add(m.group(1));
                return ok();
            }
            if (req.equals("POST /api/promotion/verifyCode")) {
                String code = str(b, "code");
                @SuppressWarnings("unchecked")
                Set<String> used = (Set<String>) st.get("usedCodes");
                if (code == null || !list(st, "promoCodes").contains(code))
                    return error(500, "e_promo_not_valid");
                if (used.contains(code))
                    return error(500, "e_promo_used");
                used.add(code);
                list(u, "codes").add(code);
                return ok();
            }
            if (match("GET /api/newspaper/" + NAME + "/promotion/getUsedCodes", req) != null)
                return json(200, Map.of("codes", list(u, "codes")));
            if (req.equals("POST /api/AndroidPurchaseRecovery")) {
                Object items = b.get("items");
                if (!(items instanceof List))
                    return error(400, "e_bad_request");
                for (Object item : (List<?>) items) {
                    String product = item instanceof Map ? str((Map<?, ?>) item, "productId") : null;
                    if (product != null) {
                        list(st, "recovered").add(product);
                        if (u != null)
                            grant(u, product);
                    }
                }
                return ok();
            }
            if (match("GET /api/newspaper/" + NAME + "/purchased", req) != null)
                return json(200, purchases(u));
            return notFound();
        }

        if ((m = match("GET /shelf/" + NAME + "\\.json", req)) != null) {
            JsonElement shelf = JsonParser.parseString(text(DATA + "shelf.json")).getAsJsonObject().get(m.group(1));
            return shelf == null ? notFound() : new Reply(200, JSON, bytes(shelf.toString().replace("{base}", base)));
        }
        if ((m = match("GET /covers/" + NAME + "\\.png", req)) != null)
            return file(resource(DATA + "covers/" + m.group(1) + ".png"), "image/png");
        if ((m = match("GET /issues/" + NAME + "\\.zip", req)) != null)
            return file(zip(DATA + "issues/" + m.group(1) + "/"), "application/zip");
        if ((m = match("GET /trial/" + NAME + "\\.zip", req)) != null)
            return file(zip(DATA + "trial/" + m.group(1) + "/"), "application/zip");
        if ((m = match("GET /issues/" + NAME + "\\.pdf", req)) != null) {
            JsonObject issue = issue("name", m.group(1));
            return file(issue == null ? null : pdf(issue.get("title").getAsString()), "application/pdf");
        }
        if (req.equals("GET /info.html"))
            return file(resource(DATA + "info.html"), "text/html; charset=UTF-8");
        return notFound();
    }

    private static Reply loginAnswer(Map<String, Object> u) {
        u.put("access", UUID.randomUUID().toString());
        u.put("refresh", UUID.randomUUID().toString());
        Map<String, Object> token = Map.of("access_token", u.get("access"), "refresh_token", u.get("refresh"),
                "expires", String.valueOf(Instant.now().getEpochSecond() + 3600));
        Map<String, Object> user = Map.of("id", u.get("id"), "mail", u.get("mail"), "parent_newspaper_id", u.get("newspaper"));
        return json(200, Map.of("token", token, "user", user));
    }

    private static Map<String, Object> bearer(HttpExchange ex, Map<String, Object> st) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? findUser(st, "access", auth.substring(7)) : null;
    }

    /** Adds the issue sold under this product id to the user's purchases. */
    private static void grant(Map<String, Object> user, String productId) {
        JsonObject issue = issue("google_product_id", productId);
        if (issue != null && !purchases(user).contains(issue.get("name").getAsString()))
            purchases(user).add(issue.get("name").getAsString());
    }

    private static JsonObject issue(String field, String value) {
        for (Map.Entry<String, JsonElement> shelf : JsonParser.parseString(text(DATA + "shelf.json")).getAsJsonObject().entrySet())
            for (JsonElement e : shelf.getValue().getAsJsonArray()) {
                JsonObject issue = e.getAsJsonObject();
                if (issue.has(field) && issue.get(field).getAsString().equals(value))
                    return issue;
            }
        return null;
    }

    /** Zips an issue folder: its book.json and every file its contents name, at the zip root. */
    private static byte[] zip(String dir) {
        byte[] book = resource(dir + "book.json");
        if (book == null)
            return null;
        List<String> files = new ArrayList<>(List.of("book.json"));
        JsonArray contents = JsonParser.parseString(new String(book, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("contents");
        for (JsonElement c : contents)
            files.add(c.getAsJsonObject().get("file").getAsString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String f : files) {
                zip.putNextEntry(new ZipEntry(f));
                zip.write(resource(dir + f));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A two-page PDF showing the issue title, with a correct cross-reference table. */
    private static byte[] pdf(String title) {
        String t = title.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String[] pages = new String[2];
        for (int i = 0; i < 2; i++)
            pages[i] = "BT /F1 20 Tf 30 340 Td (" + t + ") Tj 0 -30 Td /F1 12 Tf (Page " + (i + 1) + " of 2) Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>");
        for (int i = 0; i < 2; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 7 0 R >> >> /Contents " + (4 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + pages[i].length() + " >>\nstream\n" + pages[i] + "\nendstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Matcher match(String pattern, String req) {
        Matcher m = Pattern.compile(pattern).matcher(req);
        return m.matches() ? m : null;
    }

    private static String str(Map<?, ?> map, String key) {
        Object v = map.get(key);
        // Gson reads every JSON number as a double: a whole one stays whole ("1", not "1.0")
        if (v instanceof Double d && d == Math.rint(d))
            return String.valueOf(d.longValue());
        return v == null ? null : v.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] resource(String path) {
        try (InputStream in = PublisherServer.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static String text(String path) {
        return new String(resource(path), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, bytes(GSON.toJson(body)));
    }

    private static Reply ok() {
        return json(200, Map.of());
    }

    private static Reply error(int status, String name) {
        return json(status, Map.of("errors", List.of(Map.of("message", name))));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", bytes("Not found"));
    }

    private static Reply file(byte[] content, String type) {
        return content == null ? notFound() : new Reply(200, type, content);
    }
}
