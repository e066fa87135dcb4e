// Plain stand-in for FantaBook's game server, which cannot be had here: a small HTTP server on
// 127.0.0.1 that answers the app's /mobile_api/v1/ endpoints from an in-memory GameState.
// Endpoint files register handlers with route(...) / routePublic(...) in their install(server).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameServer {

    public static final String API = "/mobile_api/v1/";

    public interface Handler {
        void handle(Call call) throws Exception;
    }

    private final GameState state = new GameState();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> publicRoutes = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public GameServer() {
        UserApi.install(this);
        FormationApi.install(this);
        MarketApi.install(this);
        CoinsApi.install(this);
        BankApi.install(this);
        ChallengeApi.install(this);
        FriendApi.install(this);
        RankingApi.install(this);
        ResultApi.install(this);
        ShopApi.install(this);
        LeagueApi.install(this);
        HelpApi.install(this);
    }

    public GameState state() {
        return state;
    }

    /** Handles path (relative to /mobile_api/v1/, or absolute when it starts with "/") and
     *  everything below it ("market" also takes "market/buy/5", call.rest() = "buy/5"),
     *  for users with a valid token. The longest registered path wins. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
        publicRoutes.put(path, false);
    }

    /** As route(), without the token check. */
    public void routePublic(String path, Handler handler) {
        routes.put(path, handler);
        publicRoutes.put(path, true);
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Call call = new Call(ex);
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.startsWith(API) ? path.substring(API.length()) : path;
            if (key.endsWith("/")) key = key.substring(0, key.length() - 1);
            String best = null;
            for (String r : routes.keySet())
                if ((key.equals(r) || key.startsWith(r + "/")) && (best == null || r.length() > best.length()))
                    best = r;
            if (best == null) {
                call.error(404, "Non trovato");
            } else {
                call.rest = key.substring(best.length()).replaceFirst("^/", "");
                synchronized (state) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (auth != null && auth.startsWith("Token token="))
                        call.user = state.tokens.get(auth.substring("Token token=".length()));
                    if (call.user == null && !publicRoutes.get(best))
                        call.error(401, "Token non valido");
                    else
                        routes.get(best).handle(call);
                }
                if (!call.sent) call.error(404, "Non trovato");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!call.sent) call.error(500, String.valueOf(e));
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + call.status);
        ex.close();
    }

    /** One request: what the app sent, and the ways to answer it. */
    public static class Call {
        public final HttpExchange exchange;
        String rest = "";
        GameState.User user;
        boolean sent;
        int status;
        private JsonObject body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        /** The path below the matched route, "" when none. */
        public String rest() {
            return rest;
        }

        /** The user of the request's token; null only on public routes. */
        public GameState.User user() {
            return user;
        }

        public JsonObject body() throws IOException {
            if (body == null) {
                String s = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement e = s.isBlank() ? null : JsonParser.parseString(s);
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        public String query(String name) {
            String q = exchange.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name))
                    return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
            return null;
        }

        /** A body member as text (numbers too), else the query parameter; null when neither. */
        public String param(String name) throws IOException {
            JsonElement e = body().get(name);
            if (e != null && !e.isJsonNull())
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query(name);
        }

        public void json(int status, JsonElement json) throws IOException {
            send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void ok(JsonElement json) throws IOException {
            json(200, json);
        }

        public void error(int status, String text) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("error", text);
            json(status, o);
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            sent = true;
            this.status = status;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
