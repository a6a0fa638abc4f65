/*
 * Stand-in for the game's server (the DranoTo SDK API under /api/11/<package>), the IamPort payment page host,
 * the AdBrix event collector and a file host for the app update. It runs in-process on 127.0.0.1 for the start
 * script and tests; start() points the SDK at it through the system property "escape.server".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
    public static final String SERVER_PROPERTY = "escape.server";
    public static final int RESULT_OK = 1;
    public static final int RESULT_BAD_REQUEST = 1000;
    public static final int RESULT_BAD_TOKEN = 1221;

    private static final Pattern API_PATH = Pattern.compile("^/api/11/([^/]+)(/.*)?$");

    /** A notice in game info. type is the button action ("Confirm" or "Exit"), format "text" or "url". */
    public static final class Notice {
        public String title;
        public String desc;
        public String format;
        public String type;

        public Notice(String title, String desc, String format, String type) {
            this.title = title;
            this.desc = desc;
            this.format = format;
            this.type = type;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("title", title).put("desc", desc).put("format", format).put("type", type);
        }
    }

    /** One request as received, with the reply it got. */
    public static final class Recorded {
        public final String method;
        /** Without the /api/11/<package> prefix ("" for game info); other hosts' paths are kept whole. */
        public final String path;
        /** Raw query, null when there is none. */
        public final String query;
        /** First value of each header, names case-insensitive. */
        public final Map<String, String> headers;
        public final String body;
        public final int status;
        public final String reply;

        Recorded(String method, String path, String query, Map<String, String> headers, String body,
                 int status, String reply) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
            this.status = status;
            this.reply = reply;
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** The body as JSON ({} when empty). */
        public JSONObject json() throws JSONException {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body) + " -> " + status + " " + reply;
        }
    }

    private static final class Account {
        final String id;
        String state = "normal";
        String reason;

        Account(String id) {
            this.id = id;
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        Reply(int status, String contentType, String text) {
            this(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        String text() {
            return contentType.startsWith("text/") || contentType.startsWith("application/json")
                    ? new String(bytes, StandardCharsets.UTF_8) : "[" + bytes.length + " bytes]";
        }
    }

    // Settable by tests and the host; read on every game info / InTheChannel reply.
    public volatile Notice globalNotice;
    public volatile Notice gameNotice;
    public volatile int sdkLogFlag = 0;
    public volatile int nextsec = 180;
    public volatile int naverCafeId = 29001234;
    public volatile String pgmp = "{\"game\":\"escape\",\"server\":\"standin\"}";

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private final String naverSecret = randomHex(8);
    private final AtomicLong nextAccountId = new AtomicLong(100001);
    private final Map<String, Account> accounts = new TreeMap<>();        // platform + "\n" + platformID
    private final Map<String, Account> sessions = new ConcurrentHashMap<>(); // user_token -> account
    private final Set<String> billingTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> receipts = new ConcurrentHashMap<>(); // paid billing_token -> receipt
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, int[]> failNext = new ConcurrentHashMap<>();  // path -> {http status, result}
    private final List<Recorded> recorded = new ArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public GameServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] apk = new byte[32 * 1024];
        new Random(11).nextBytes(apk);
        files.put("app.apk", apk);
    }

    /** Binds a free port on 127.0.0.1, starts serving and sets the system property escape.server. */
    public synchronized GameServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, baseUrl);
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(SERVER_PROPERTY))) System.clearProperty(SERVER_PROPERTY);
        server = null;
    }

    /** http://127.0.0.1:<port>, null before start(). */
    public String baseUrl() {
        return baseUrl;
    }

    /** The X.509 public key, base64 without line breaks, as sent in sdk_publickey. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Marks the account blocked (made if it does not exist yet); its logins answer state "blocked". */
    public synchronized String block(String platform, String platformID, String reason) {
        Account account = account(platform, platformID);
        account.state = "blocked";
        account.reason = reason;
        return account.id;
    }

    /** "normal", "withdraw", "blocked", or null when there is no such account. */
    public synchronized String stateOf(String platform, String platformID) {
        Account account = accounts.get(platform + "\n" + platformID);
        return account == null ? null : account.state;
    }

    /** Marks a billing token this server issued as paid; its IamPort page then reports the receipt. */
    public boolean pay(String billingToken, String receiptJson) {
        if (billingToken == null || receiptJson == null || !billingTokens.contains(billingToken)) return false;
        receipts.put(billingToken, receiptJson);
        return true;
    }

    /** Serves bytes at /files/<name>; null removes the file. */
    public void putFile(String name, byte[] bytes) {
        if (bytes == null) files.remove(name);
        else files.put(name, bytes);
    }

    /**
     * The next request to path (as recorded, e.g. "/Login", "" for game info) fails once: with HTTP 200 it
     * gets {"result": result, "message": "Forced failure"}; with any other status that status and no JSON.
     */
    public void failNext(String path, int httpStatus, int result) {
        failNext.put(path, new int[]{httpStatus, result});
    }

    public List<Recorded> requests() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public List<Recorded> requests(String path) {
        List<Recorded> list = new ArrayList<>();
        for (Recorded r : requests()) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    /** The first recorded request with this path, waiting up to timeoutMillis; null on timeout. */
    public Recorded waitFor(String path, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (recorded) {
            while (true) {
                for (Recorded r : recorded) {
                    if (r.path.equals(path)) return r;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return null;
                try {
                    recorded.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /**
     * Undoes CryptUtil's hybrid encryption of {"key","data"} with the server's private key: RSA-OAEP gives
     * {"iv": hex of the IV bytes, "key": AES key text}, which opens the AES/CBC data. Returns the plain text.
     */
    public String decrypt(String keyDataJson) {
        try {
            JSONObject wrapped = new JSONObject(keyDataJson);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            JSONObject sessionKey = new JSONObject(new String(
                    rsa.doFinal(Base64.getDecoder().decode(wrapped.getString("key"))), StandardCharsets.UTF_8));
            String ivHex = sessionKey.getString("iv");
            byte[] iv = new byte[ivHex.length() / 2];
            for (int i = 0; i < iv.length; i++) {
                iv[i] = (byte) Integer.parseInt(ivHex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(sessionKey.getString("key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            return new String(aes.doFinal(Base64.getDecoder().decode(wrapped.getString("data"))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot decrypt: " + e, e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String fullPath = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) headers.put(e.getKey(), e.getValue().get(0));
            }
            Matcher api = API_PATH.matcher(fullPath);
            String path = api.matches() ? (api.group(2) == null ? "" : api.group(2)) : fullPath;

            Reply reply;
            int[] forced = failNext.remove(path);
            try {
                if (forced != null) {
                    reply = forced[0] == 200 ? json(result(forced[1], "Forced failure", null))
                            : new Reply(forced[0], "text/plain; charset=utf-8", "Forced failure");
                } else if (api.matches()) {
                    reply = api(method, path, query, body);
                } else {
                    reply = other(method, path, query);
                }
            } catch (Exception e) {
                reply = new Reply(500, "text/plain; charset=utf-8", "Server error: " + e);
            }

            synchronized (recorded) {
                recorded.add(new Recorded(method, path, query, headers, body, reply.status, reply.text()));
                recorded.notifyAll();
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            if (reply.bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Reply api(String method, String path, String query, String body) throws JSONException {
        if (path.isEmpty()) return "GET".equals(method) ? json(result(RESULT_OK, "success", gameInfo())) : notFound();
        if (path.equals("/IamPort/Billing")) return "GET".equals(method) ? billingPage(param(query, "billing_token")) : notFound();
        if (!"POST".equals(method)) return notFound();

        JSONObject in;
        try {
            in = new JSONObject(body.isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            return json(result(RESULT_BAD_REQUEST, "Body is not a JSON object", null));
        }
        switch (path) {
            case "/Login":
                return json(login(in.optString("platform"), in.optString("platformID")));
            case "/Recover":
                return json(recover(in.optString("user_token")));
            case "/SDKLog":
                return json(in.has("log") ? result(RESULT_OK, "success", null)
                        : result(RESULT_BAD_REQUEST, "log is required", null));
            case "/withdraw":
            case "/BillingPayload":
            case "/Tracking/InTheChannel":
            case "/Tracking/LeaveChannel":
            case "/Tracking/UserData":
            case "/UpdatePushFlag":
                Account account = sessions.get(in.optString("user_token"));
                if (account == null) return json(result(RESULT_BAD_TOKEN, "Invalid user_token, need login", null));
                return json(withSession(path, account, in));
            default:
                return notFound();
        }
    }

    private JSONObject withSession(String path, Account account, JSONObject in) throws JSONException {
        switch (path) {
            case "/withdraw":
                synchronized (this) {
                    if (!"blocked".equals(account.state)) account.state = "withdraw";
                }
                return result(RESULT_OK, "success", null);
            case "/BillingPayload":
                if (in.optString("productID").isEmpty()) return result(RESULT_BAD_REQUEST, "productID is required", null);
                String billingToken = randomHex(16);
                billingTokens.add(billingToken);
                return result(RESULT_OK, "success", new JSONObject().put("billing_token", billingToken));
            case "/Tracking/InTheChannel":
                return result(RESULT_OK, "success", new JSONObject().put("nextsec", nextsec));
            default:
                return result(RESULT_OK, "success", null);
        }
    }

    private synchronized JSONObject login(String platform, String platformID) throws JSONException {
        if (platform.isEmpty() || platformID.isEmpty()) {
            return result(RESULT_BAD_REQUEST, "platform and platformID are required", null);
        }
        return result(RESULT_OK, "success", session(account(platform, platformID)));
    }

    private synchronized JSONObject recover(String userToken) throws JSONException {
        Account account = sessions.get(userToken);
        if (account == null) return result(RESULT_BAD_TOKEN, "Invalid user_token, need login", null);
        if ("withdraw".equals(account.state)) account.state = "normal";
        return result(RESULT_OK, "success", session(account));
    }

    private Account account(String platform, String platformID) {
        String key = platform + "\n" + platformID;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(String.valueOf(nextAccountId.getAndIncrement()));
            accounts.put(key, account);
        }
        return account;
    }

    /** A fresh user_token for the account, as the data of a Login or Recover reply. */
    private JSONObject session(Account account) throws JSONException {
        String token = randomHex(16);
        sessions.put(token, account);
        return new JSONObject()
                .put("state", account.state)
                .put("returnable", "withdraw".equals(account.state))
                .put("reason", "blocked".equals(account.state) ? account.reason : null)
                .put("user_token", token)
                .put("account_id", account.id);
    }

    private JSONObject gameInfo() throws JSONException {
        Notice global = globalNotice;
        Notice game = gameNotice;
        return new JSONObject()
                .put("sdk_publickey", publicKey())
                .put("global_notice", global == null ? null : global.toJson())
                .put("game_notice", game == null ? null : game.toJson())
                .put("terms_of_service", baseUrl + "/terms.html")
                .put("privacy_policy", baseUrl + "/privacy.html")
                .put("naver", new JSONObject()
                        .put("client_id", "escape-standin-client")
                        .put("client_secret", naverSecret)
                        .put("client_name", "Escape")
                        .put("cafe_id", naverCafeId))
                .put("pgmp", pgmp)
                .put("pgmp_baseurl", baseUrl)
                .put("sdk_log_flag", sdkLogFlag)
                .put("onestore.appID", "0000000011")
                .put("gamecenter", "dranoto");
    }

    /** The payment page: its script reports the result through the page's IamPort bridge. */
    private Reply billingPage(String billingToken) {
        String receipt = billingToken == null ? null : receipts.get(billingToken);
        boolean paid = receipt != null;
        String data = paid ? receipt
                : billingToken != null && billingTokens.contains(billingToken) ? "Payment not completed"
                : "Unknown billing token";
        return html("Payment", "<p>" + (paid ? "Paid." : escape(data)) + "</p>\n<script>\n"
                + "IamPort.onResult(" + paid + ", " + JSONObject.quote(data) + ");\n</script>");
    }

    /** Everything outside /api/11/<package>: legal pages, CS pages, AdBrix collector, files. */
    private Reply other(String method, String path, String query) {
        if ("POST".equals(method) && path.equals("/adbrix/events")) {
            return new Reply(200, "application/json; charset=utf-8", "{\"result\":\"ok\"}");
        }
        if (!"GET".equals(method)) return notFound();
        if (path.equals("/terms.html")) {
            return html("Terms of Service", "<p>These terms cover the use of Escape and its services.</p>");
        }
        if (path.equals("/privacy.html")) {
            return html("Privacy Policy", "<p>Escape keeps your account id and sign-in platform only.</p>");
        }
        if (path.startsWith("/pgp/pgmp_new/webview/")) {
            return html("Customer service: " + escape(path.substring(22)),
                    "<pre>" + escape(appData(query)) + "</pre>");
        }
        if (path.startsWith("/files/")) {
            byte[] bytes = files.get(path.substring(7));
            if (bytes != null) return new Reply(200, "application/vnd.android.package-archive", bytes);
        }
        return notFound();
    }

    /** appdata is base64 on one line, escaped for the query. */
    private static String appData(String query) {
        String raw = param(query, "appdata");
        if (raw == null) return "(no appdata)";
        try {
            return new String(Base64.getDecoder().decode(raw), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "(appdata is not base64)";
        }
    }

    private static JSONObject result(int result, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("result", result).put("message", message).put("data", data);
    }

    private static Reply json(JSONObject object) {
        return new Reply(200, "application/json; charset=utf-8", object.toString());
    }

    private static Reply html(String title, String content) {
        return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<title>" + title + "</title></head><body>\n<h1>" + title + "</h1>\n" + content + "\n</body></html>\n");
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found");
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
