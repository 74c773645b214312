/*
 * Answers the SDK's HTTPS requests from static in-memory maps. handle collapses slashes, parses
 * the form body or query and records the request. It then sends /v2.0/url/ paths to page, refuses
 * other non-POST requests with 405 and passes the rest to api; any exception becomes a 500 JSON
 * refusal. api checks the signature, and most paths then need the token to map, in SESSIONS, to
 * the same user as "i". register, social and play-now all end in login, which adds a new token on
 * every call without dropping older ones, so one user can hold several live sessions.
 */
package gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server at https://api.gamesdk.example/ (API v2.0). It keeps users,
 * sessions, logs and payments in memory for the whole JVM, checks every form post's SDK key ("s"),
 * game id ("g") and "vr" checksum the way the SDK signs them, and serves the web pages the SDK
 * opens (EULA, event, customer service, banners, web payment; its Pay link always ends unpaid).
 * <p>
 * Robolectric loads test classes once per sandbox; the server therefore always runs in the copy
 * of this class held by the system class loader, and the other copies hand their calls to it.
 */
public final class GameServer {
    static final String SDK_KEY = "garvitia-sdk-key-16";
    static final String GAME_ID = "16";
    private static final String HOST = "api.gamesdk.example";
    private static final String WEB_PAYMENT = "/v2.0/url/payment/web";
    private static final Gson GSON = new Gson();

    private static HttpsServer server;
    private static final List<Object[]> REQUESTS = new ArrayList<>();
    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<String, User> SESSIONS = new LinkedHashMap<>();
    private static final List<Map<String, String>> PAYMENTS = new ArrayList<>();
    private static int sNextId = 1000;

    /** One request the server received: its path (slashes collapsed) and its form or query fields. */
    public static final class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String aPath, Map<String, String> aFields) {
            path = aPath;
            fields = aFields;
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    private static final class User {
        String id = String.valueOf(++sNextId);
        String securityToken = "";
        String name = "", username = "", password = "", email = "", phone = "", country = "", gender = "";
        String birthdate = "", question = "", answer = "", facebookId, googleId;
        int playNow, garvitia;
    }

    private static final class Answer {
        final int status;
        final String type;
        final String body;
        final String location;

        Answer(int aStatus, String aType, String aBody, String aLocation) {
            status = aStatus;
            type = aType;
            body = aBody;
            location = aLocation;
        }
    }

    private GameServer() {
    }

    /** Binds port 443 of the address api.gamesdk.example resolves to; later calls do nothing. */
    public static synchronized void start() throws Exception {
        Class<?> root = rootCopy();
        if (root != GameServer.class) {
            root.getMethod("start").invoke(null);
            return;
        }
        if (server != null || System.getProperty("gameserver.bound") != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("game.server.keystore"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.start();
        System.setProperty("gameserver.bound", "true");
    }

    /** Everything received so far, newest last. */
    @SuppressWarnings("unchecked")
    public static List<Received> requests() {
        List<Object[]> raw;
        try {
            Class<?> root = rootCopy();
            raw = root == GameServer.class ? rawRequests() : (List<Object[]>) root.getMethod("rawRequests").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<Received> list = new ArrayList<>();
        for (Object[] r : raw) {
            list.add(new Received((String) r[0], (Map<String, String>) r[1]));
        }
        return list;
    }

    /** The requests as JDK types, so that a copy of this class in another class loader can read them. */
    public static synchronized List<Object[]> rawRequests() {
        return new ArrayList<>(REQUESTS);
    }

    private static Class<?> rootCopy() {
        try {
            return ClassLoader.getSystemClassLoader().loadClass(GameServer.class.getName());
        } catch (ClassNotFoundException e) {
            return GameServer.class;
        }
    }

    private static synchronized void handle(HttpExchange aExchange) throws IOException {
        Answer answer;
        try {
            String path = aExchange.getRequestURI().getPath().replaceAll("/+", "/");
            boolean post = "POST".equals(aExchange.getRequestMethod());
            String raw = post ? new String(aExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : aExchange.getRequestURI().getRawQuery();
            Map<String, String> fields = parseForm(raw);
            REQUESTS.add(new Object[] {path, fields});
            if (path.startsWith("/v2.0/url/")) {
                answer = page(path, fields);
            } else if (!post) {
                answer = refuse(405, "Method not allowed");
            } else {
                answer = api(path, fields, aExchange.getRequestHeaders().getFirst("vr"),
                        aExchange.getRequestHeaders().getFirst("tk"));
            }
        } catch (Exception e) {
            answer = refuse(500, String.valueOf(e));
        }
        byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=utf-8");
        if (answer.location != null) aExchange.getResponseHeaders().set("Location", answer.location);
        aExchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = aExchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Answer api(String aPath, Map<String, String> f, String aChecksum, String aHeaderToken) {
        if (aPath.equals("/v2.0/tracking")) {
            // The install-referrer post carries the game id but no SDK signature.
            return GAME_ID.equals(f.get("g")) ? ok(message("Referrer recorded")) : refuse(200, "Unknown game");
        }
        if (!SDK_KEY.equals(f.get("s")) || !GAME_ID.equals(f.get("g")) || !md5(checksumSource(f)).equals(aChecksum)) {
            return refuse(403, "Invalid signature");
        }
        String a = f.getOrDefault("a", "");
        String tk = f.containsKey("tk") ? f.get("tk") : aHeaderToken;
        User user = USERS.get(f.get("i"));
        // Acting on user "i" needs a live session token of that user.
        String denied = user == null ? "Unknown user" : tk == null || SESSIONS.get(tk) != user ? "Invalid session" : null;
        switch (aPath) {
            case "/v2.0/auth":
                if (a.equals("2") || a.equals("3")) return social(f, a);
                if ("1".equals(f.get("pn"))) return login(newUser("Guest"), true);
                return register(f);
            case "/v2.0/auth/login":
                for (User u : USERS.values()) {
                    if (!u.username.isEmpty() && u.username.equals(f.get("u")) && u.password.equals(f.get("p"))) {
                        return login(u, false);
                    }
                }
                return refuse(200, "Wrong username or password");
            case "/v2.0/auth/logout":
                if (denied != null) return refuse(200, denied);
                SESSIONS.remove(tk);
                return new Answer(200, "application/json", "{\"s\":\"1\"}", null);
            case "/v2.0/user/forgot-password":
                for (User u : USERS.values()) {
                    if (!u.email.isEmpty() && u.email.equalsIgnoreCase(f.get("e"))) {
                        return ok(message("A password reset link was sent to " + u.email));
                    }
                }
                return refuse(200, "No account uses this e-mail");
            case "/v2.0/user/update/device":
            case "/v2.0/transaction/log":
            case "/v2.0/ads/tracking":
                // Logs may come before any login (an empty "i"); a named user must be in session.
                if (!f.getOrDefault("i", "").isEmpty() && denied != null) return refuse(200, denied);
                return ok(message("Recorded"));
            default:
                break;
        }
        if (denied != null) return refuse(200, denied);
        switch (aPath) {
            case "/v2.0/user/read":
                return ok(account(user, tk));
            case "/v2.0/user/change_password":
                if (!user.password.equals(f.get("cp"))) return refuse(200, "The current password is wrong");
                if (f.getOrDefault("np", "").isEmpty()) return refuse(200, "The new password must be filled");
                user.password = f.get("np");
                return ok(account(user, tk));
            case "/v2.0/user/update_profile":
                user.name = f.getOrDefault("n", user.name);
                user.email = f.getOrDefault("e", user.email);
                user.phone = f.getOrDefault("ph", user.phone);
                user.gender = f.getOrDefault("gd", user.gender);
                user.country = f.getOrDefault("ct", user.country);
                user.birthdate = f.getOrDefault("bd", user.birthdate);
                user.question = f.getOrDefault("q", user.question);
                user.answer = f.getOrDefault("qa", user.answer);
                return ok(account(user, tk));
            case "/v2.0/bindGarvitia":
                if (f.getOrDefault("u", "").isEmpty() || f.getOrDefault("p", "").isEmpty()) {
                    return refuse(200, "Username and password must be filled");
                }
                if (byUsername(f.get("u")) != null) return refuse(200, "Username is already taken");
                user.username = f.get("u");
                user.password = f.get("p");
                user.email = f.getOrDefault("e", user.email);
                user.garvitia = 1;
                user.playNow = 0;
                return ok(account(user, tk));
            case "/v2.0/user/bind":
                User owner = byProvider(a, f.get("ai"));
                if (f.getOrDefault("ai", "").isEmpty() || (owner != null && owner != user)) {
                    return refuse(200, "This " + provider(a) + " account is already bound to another user");
                }
                if (a.equals("2")) user.facebookId = f.get("ai"); else user.googleId = f.get("ai");
                user.playNow = 0;
                return ok(account(user, tk));
            case "/v2.0/payment/vendors/load":
                return ok(Map.of("vendors", Arrays.asList(
                        item("Id", "1", "Code", "WEB", "Name", "Web payment", "Type", "web"),
                        item("Id", "2", "Code", "GPLAY", "Name", "Google Play", "Type", "inapp"))));
            case "/v2.0/payment/gems/load":
                if (!"2".equals(f.get("vd"))) return refuse(200, "This vendor has no in-app items");
                return ok(Map.of("items", Arrays.asList(
                        item("Sku", "gem100", "Name", "100 Gems", "Price", "Rp 15.000"),
                        item("Sku", "gem500", "Name", "500 Gems", "Price", "Rp 65.000"))));
            case "/v2.0/transaction/sdk":
                if (f.getOrDefault("pt", "").isEmpty()) return refuse(200, "The purchase token is missing");
                return ok(item("OrderId", pay(f), "m", "Payment recorded"));
            default:
                return refuse(404, "Not found");
        }
    }

    private static Answer register(Map<String, String> f) {
        String username = f.getOrDefault("u", "");
        if (username.isEmpty() || f.getOrDefault("p", "").isEmpty()) {
            return refuse(200, "Username and password must be filled");
        }
        if (byUsername(username) != null) return refuse(200, "Username is already taken");
        User user = newUser(username);
        user.username = username;
        user.password = f.get("p");
        user.email = f.getOrDefault("e", "");
        user.garvitia = 1;
        return login(user, false);
    }

    private static Answer social(Map<String, String> f, String a) {
        String providerId = f.getOrDefault("ai", "");
        if (providerId.isEmpty()) return refuse(200, provider(a) + " login failed");
        User user = byProvider(a, providerId);
        if (user == null) {
            user = newUser(f.getOrDefault("n", ""));
            user.email = f.getOrDefault("e", "");
            if (a.equals("2")) user.facebookId = providerId; else user.googleId = providerId;
        }
        return login(user, false);
    }

    private static User newUser(String aName) {
        User user = new User();
        user.name = aName.equals("Guest") ? "Guest " + user.id : aName;
        USERS.put(user.id, user);
        return user;
    }

    /** A login: a fresh token and security token for the user. */
    private static Answer login(User aUser, boolean aPlayNow) {
        if (aPlayNow) aUser.playNow = 1;
        String token = UUID.randomUUID().toString().replace("-", "");
        aUser.securityToken = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, aUser);
        return ok(account(aUser, token));
    }

    private static Map<String, Object> account(User u, String aToken) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("Id", u.id);
        a.put("Token", aToken);
        a.put("SecurityToken", u.securityToken);
        a.put("Name", u.name);
        a.put("Username", u.username);
        a.put("Email", u.email);
        a.put("PhoneNumber", u.phone);
        a.put("Country", u.country);
        a.put("Gender", u.gender);
        a.put("Birthdate", u.birthdate);
        a.put("SecretQuestion", u.question);
        a.put("SecretAnswer", u.answer);
        a.put("IsVerified", 0);
        a.put("IsSecured", u.email.isEmpty() ? 0 : 1);
        a.put("IsPlayNow", u.playNow);
        a.put("IsBoundToGarvitia", u.garvitia);
        a.put("IsBoundToFacebook", u.facebookId == null ? 0 : 1);
        a.put("IsBoundToGoogle", u.googleId == null ? 0 : 1);
        return a;
    }

    private static User byUsername(String aUsername) {
        for (User u : USERS.values()) {
            if (!u.username.isEmpty() && u.username.equalsIgnoreCase(aUsername)) return u;
        }
        return null;
    }

    private static User byProvider(String a, String aProviderId) {
        for (User u : USERS.values()) {
            if (aProviderId != null && aProviderId.equals(a.equals("2") ? u.facebookId : u.googleId)) return u;
        }
        return null;
    }

    private static String provider(String a) {
        return a.equals("2") ? "Facebook" : "Google";
    }

    /** Records a payment and returns its order id (the game's own when it sent one). */
    private static String pay(Map<String, String> f) {
        Map<String, String> payment = new LinkedHashMap<>(f);
        String order = f.getOrDefault("oi", "");
        payment.put("OrderId", order.isEmpty() ? "ORD" + (5000 + PAYMENTS.size()) : order);
        PAYMENTS.add(payment);
        return payment.get("OrderId");
    }

    private static Answer page(String aPath, Map<String, String> q) throws IOException {
        String[] s = aPath.substring("/v2.0/url/".length()).split("/");
        if (s[0].equals("banners")) return html("Today's banner", "<p>Welcome back! New events are waiting.</p>");
        if (s.length == 2 && GAME_ID.equals(s[1])) {
            switch (s[0]) {
                case "eula": return html("End User License Agreement", "<p>By playing game " + GAME_ID + " you accept these terms.</p>");
                case "event": return html("Events", "<p>No event is running for game " + GAME_ID + " right now.</p>");
                case "cs": return html("Customer Service", "<p>Write to us and we answer within a day.</p>");
                default: break;
            }
        }
        if (!aPath.startsWith(WEB_PAYMENT)) return new Answer(404, "text/html", "<html><body>Not found</body></html>", null);
        if (aPath.equals(WEB_PAYMENT + "/done")) {
            return html("1".equals(q.get("s")) ? "Payment complete" : "Payment cancelled", "<p>" + esc(q.getOrDefault("oi", "")) + "</p>");
        }
        if (aPath.equals(WEB_PAYMENT + "/pay")) {
            // no payment service is rebuilt here: paying on the page records nothing and ends unpaid
            return new Answer(302, "text/html", "", "https://" + HOST + WEB_PAYMENT + "/done?s=0");
        }
        Map<String, String> order = new LinkedHashMap<>();
        if (s.length == 8) {
            // the path form: /g/i/ci/name/si/sku
            String[] keys = {"g", "i", "ci", "ig", "si", "gc"};
            for (int k = 0; k < keys.length; k++) order.put(keys[k], s[k + 2]);
        } else {
            order.putAll(q);
            order.put("gc", q.getOrDefault("gi", ""));
        }
        if (!GAME_ID.equals(order.get("g")) || !USERS.containsKey(order.get("i"))) {
            return html("Unknown order", "<a href=\"" + WEB_PAYMENT + "/done?s=0\">Cancel</a>");
        }
        StringBuilder pay = new StringBuilder(WEB_PAYMENT + "/pay?");
        for (Map.Entry<String, String> e : order.entrySet()) {
            pay.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        return html("Your order", "<p>" + esc(order.getOrDefault("gn", order.get("gc"))) + " for "
                + esc(order.getOrDefault("ig", "")) + " on server " + esc(order.getOrDefault("si", "")) + "</p>"
                + "<a id=\"pay\" href=\"" + esc(pay.toString()) + "\">Pay</a> "
                + "<a id=\"cancel\" href=\"" + WEB_PAYMENT + "/done?s=0\">Cancel</a>");
    }

    private static Answer html(String aTitle, String aBody) {
        return new Answer(200, "text/html", "<html><head><title>" + aTitle + "</title></head><body><h1>"
                + aTitle + "</h1>" + aBody + "</body></html>", null);
    }

    private static String esc(String aText) {
        return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Answer ok(Object aData) {
        return new Answer(200, "application/json", GSON.toJson(Map.of("s", "1", "d", aData)), null);
    }

    private static Answer refuse(int aStatus, String aMessage) {
        return new Answer(aStatus, "application/json", GSON.toJson(Map.of("s", "0", "d", message(aMessage))), null);
    }

    private static Map<String, String> message(String aMessage) {
        return Map.of("m", aMessage);
    }

    private static Map<String, String> item(String... aKeysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int k = 0; k < aKeysAndValues.length; k += 2) map.put(aKeysAndValues[k], aKeysAndValues[k + 1]);
        return map;
    }

    private static Map<String, String> parseForm(String aRaw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (aRaw == null || aRaw.isEmpty()) return fields;
        for (String pair : aRaw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The text the SDK's "vr" covers: k=v joined with "&" in body order, values as sent before encoding. */
    private static String checksumSource(Map<String, String> aFields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : aFields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String aText) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
