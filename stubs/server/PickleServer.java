/*
 * Stand-in for the Pickle Jobs backend (the real server cannot be had): a small working
 * replacement on the JDK's HTTP server. It routes every endpoint the app calls to Store, which
 * keeps the state in memory and applies the rules; here are HTTP Basic with the 401 challenge
 * (the app's client is not preemptive), the body charsets and the status codes the app reads.
 * It also serves the Stripe Connect token exchange stand-in (StripeConnect) at /oauth/token.
 * Run: java -cp <classes>:gson.jar server.PickleServer [port]   (port 8089 by default)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PickleServer {

    private static final Logger LOG = Logger.getLogger("server.PickleServer");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();

    private PickleServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts a server on the port (0 picks a free one) and returns it running. */
    public static PickleServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        PickleServer server = new PickleServer(http, pool);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The state (users, jobs and their dates, codes sent); hold its lock while changing it. */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        PickleServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        LOG.info("Pickle backend stand-in listening on port " + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = segments(exchange.getRequestURI().getRawPath());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // The app's client sends its JSON bodies in UTF-8.
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("GET") && path.length == 3 && path[0].equals("image")) {
                sendImage(exchange, path[1]);
                return;
            }
            JsonObject body = new JsonObject();
            if (!text.isBlank()) {
                JsonElement parsed = JsonParser.parseString(text);
                Store.need(parsed.isJsonObject(), 400, "the body must be a JSON object");
                body = parsed.getAsJsonObject();
            }
            if (method.equals("POST") && path.length == 2 && path[0].equals("oauth") && path[1].equals("token")) {
                send(exchange, 200, GSON.toJson(StripeConnect.exchange(body)));
                return;
            }
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JsonElement result;
            synchronized (store) {
                boolean open = path.length >= 2 && path[0].equals("user") && path[1].equals("authenticate");
                Store.User me = open ? null : authorise(exchange.getRequestHeaders().getFirst("Authorization"));
                result = route(method, path, query, body, me, baseUrl);
            }
            // A null result is a 200 with an empty body (checkCancel when a fee is due).
            send(exchange, 200, result == null ? null : GSON.toJson(result));
        } catch (Store.ApiError e) {
            if (e.code == 401 && exchange.getRequestHeaders().getFirst("Authorization") == null) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"pickle\"");
            }
            send(exchange, e.code, error(e.getMessage()));
        } catch (RuntimeException e) {
            LOG.log(Level.FINE, "bad request", e);
            send(exchange, 400, error("bad request: " + e));
        } finally {
            exchange.close();
        }
    }

    private Store.User authorise(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            throw new Store.ApiError(401, "authorisation required");
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Store.ApiError(401, "invalid credentials");
        }
        int colon = pair.indexOf(':');
        Store.need(colon > 0, 401, "invalid credentials");
        return store.login(pair.substring(0, colon), pair.substring(colon + 1));
    }

    private JsonElement route(String m, String[] p, Map<String, String> q, JsonObject b, Store.User me, String baseUrl) {
        // sign-up, verification and recovery (no credentials)
        if (is(m, p, "PUT", "user/authenticate")) return new JsonPrimitive(store.authenticate(b));
        if (is(m, p, "PUT", "user/authenticate/recovery")) return new JsonPrimitive(store.reauthorise(b));
        if (is(m, p, "POST", "user/authenticate/recovery")) return new JsonPrimitive(store.recover(b));
        if (is(m, p, "POST", "user/authenticate/*/verify")) return store.verify(p[2], b);
        if (is(m, p, "POST", "user/authenticate/*/verify/code")) {
            store.resendCode(p[2]);
            return new JsonObject();
        }
        // the user
        if (is(m, p, "POST", "user")) return store.updateProfile(me, b, baseUrl);
        if (is(m, p, "PUT", "user/recovery")) return store.setupRecovery(me, b);
        if (is(m, p, "PUT", "user/recovery/update")) return store.updateRecoveryEmail(me, b);
        if (is(m, p, "GET", "user/tracking/types")) return store.trackingTypes(me);
        if (is(m, p, "PUT", "user/tracking")) return store.setTracking(me, b);
        if (is(m, p, "GET", "user/location")) return store.setLocation(me, q.get("latitude"), q.get("longitude"));
        if (is(m, p, "GET", "user/logout")) return store.logout(me);
        if (is(m, p, "PUT", "user/stripe")) return store.setStripe(me, b);
        if (is(m, p, "GET", "user/*/rate")) return store.ratings(p[1], number(q.get("type")));
        if (is(m, p, "PUT", "user/*/rate/*")) {
            return store.rate(me, p[1], number(p[3]), number(q.get("rating")), number(q.get("type")));
        }
        if (is(m, p, "PUT", "user/*/report/*")) return store.report(me, p[1], number(p[3]));
        // jobs
        if (is(m, p, "POST", "job")) return store.findJobs(me, b);
        if (is(m, p, "PUT", "job")) return store.postJob(me, b);
        if (is(m, p, "POST", "job/validate")) return store.validate(b);
        if (is(m, p, "GET", "job/poll")) return store.poll(me, q.get("lastUpdateDate"));
        if (is(m, p, "GET", "job/*")) return store.getJob(number(p[1]));
        if (is(m, p, "DELETE", "job/*")) return store.deleteJob(me, number(p[1]));
        if (is(m, p, "DELETE", "job/*/checkCancel")) return store.checkCancel(me, number(p[1]));
        if (is(m, p, "PUT", "job/*/accept")) return store.acceptJob(me, number(p[1]));
        if (is(m, p, "GET", "job/*/accept")) return store.candidates(me, number(p[1]));
        if (is(m, p, "POST", "job/*/accept/*")) return store.acceptCandidate(me, number(p[1]), p[3]);
        if (is(m, p, "DELETE", "job/*/accept/*")) return store.rejectCandidate(me, number(p[1]), p[3]);
        if (is(m, p, "GET", "job/*/negotiation")) return store.offers(me, number(p[1]));
        if (is(m, p, "PUT", "job/*/negotiation")) return store.submitOffer(me, number(p[1]), b);
        if (is(m, p, "POST", "job/*/negotiation/*")) return store.acceptOffer(me, number(p[1]), p[3]);
        if (is(m, p, "DELETE", "job/*/negotiation/*")) return store.declineOffer(me, number(p[1]), p[3]);
        if (is(m, p, "POST", "job/*/confirmEmployerAcceptance")) return store.confirmEmployerAcceptance(me, number(p[1]));
        if (is(m, p, "POST", "job/*/acknowledgeEmployerAcceptance")) {
            return store.acknowledgeEmployerAcceptance(me, number(p[1]));
        }
        if (is(m, p, "POST", "job/*/delay")) return store.delay(me, number(p[1]), b);
        if (is(m, p, "POST", "job/*/confirmDelay")) return store.confirmDelay(me, number(p[1]));
        if (is(m, p, "POST", "job/*/dispute")) return store.dispute(me, number(p[1]));
        if (is(m, p, "POST", "job/*/confirmExpiration")) return store.confirmExpiration(me, number(p[1]), b);
        if (is(m, p, "POST", "job/*/confirmCancellation")) return store.confirmCancellation(me, number(p[1]));
        // notifications and chat
        if (is(m, p, "GET", "notifications")) {
            return store.feed(me, q.containsKey("fromIndex") ? number(q.get("fromIndex")) : -1);
        }
        if (is(m, p, "GET", "notifications/job/*")) return store.jobNotifications(me, number(p[2]));
        if (is(m, p, "POST", "notifications/read/*")) return store.readNotification(me, number(p[2]));
        if (is(m, p, "POST", "notifications/delete/*")) return store.deleteFromFeed(me, number(p[2]));
        if (is(m, p, "PUT", "chat/*")) return store.sendChat(me, number(p[1]), b);
        if (is(m, p, "GET", "chat/*")) {
            return store.chats(me, number(p[1]), q.containsKey("fromIndex") ? number(q.get("fromIndex")) : -1);
        }
        // payments and promotions
        if (is(m, p, "GET", "payment")) return store.receipts(me);
        if (is(m, p, "GET", "payment/checkCurrency")) return new JsonPrimitive(store.currency);
        if (is(m, p, "PUT", "payment/validation")) return store.validation(me, b);
        if (is(m, p, "PUT", "payment/*/finish")) return store.payFinish(me, number(p[1]), b);
        if (is(m, p, "PUT", "payment/*/cancel")) return store.payCancel(me, number(p[1]), b);
        if (is(m, p, "POST", "promotion/active")) return store.promotions();
        if (is(m, p, "POST", "promotion/*/enter/*")) return store.enterPromotion(me, p[1], p[3], b);
        throw new Store.ApiError(404, "no such endpoint: " + m + " /" + String.join("/", p));
    }

    /** Matches the method and the path segments; "*" matches any one segment. */
    private static boolean is(String method, String[] path, String wantedMethod, String pattern) {
        String[] wanted = pattern.split("/");
        if (!method.equals(wantedMethod) || wanted.length != path.length) return false;
        for (int i = 0; i < wanted.length; i++) {
            if (!wanted[i].equals("*") && !wanted[i].equals(path[i])) return false;
        }
        return true;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Store.ApiError(400, "not a number: " + s);
        }
    }

    private static String[] segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) segments.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
        }
        return segments.toArray(new String[0]);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void sendImage(HttpExchange exchange, String username) throws IOException {
        byte[] image;
        synchronized (store) {
            image = store.image(username);
        }
        if (image == null) {
            send(exchange, 404, error("no image"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    private static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("developerMessage", message);
        return GSON.toJson(json);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
