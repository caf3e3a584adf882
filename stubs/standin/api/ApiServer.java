// Stand-in for the app's own HTTP API server, which cannot be had: a small in-memory server on
// 127.0.0.1 that the tests and the start run point the app at (see README). Its state is seeded
// from seed.json and each endpoint does its work on that state.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** One endpoint: reads the call's parameters and the state, returns the answer's data. */
    public interface Endpoint {
        Object handle(Call call) throws ApiError;
    }

    /** An error answer: {"status":0,"code":code,"msg":msg}. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters, the caller's account (from the token header) and the state. */
    public static class Call {
        public final Map<String, String> params;
        public final JsonObject user;
        public final State state;

        Call(Map<String, String> params, JsonObject user, State state) {
            this.params = params;
            this.user = user;
            this.state = state;
        }

        public String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null) {
                throw new ApiError(400, "missing " + name);
            }
            return value;
        }

        /** The signed-in caller; "nologin" as the app's screens test for it. */
        public JsonObject me() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "nologin");
            }
            return user;
        }
    }

    private static ApiServer instance;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private State state;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        reset();
        CoreEndpoints.register(this);
        LiveEndpoints.register(this);
        ChatEndpoints.register(this);
        RecommendEndpoints.register(this);
        MsgListEndpoints.register(this);
        GiftEndpoints.register(this);
        MineEndpoints.register(this);
        BuyEndpoints.register(this);
        NotifyEndpoints.register(this);
        DetailEndpoints.register(this);
    }

    /** The running server, started on first use. */
    public static synchronized ApiServer get() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** http://127.0.0.1:port, under which /api/, /api/beauty/, /web/ and /img/ are served. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's ServerUrls setting at this server; call before ServerUrls is loaded. */
    public void useForApp() {
        System.setProperty("hongyan.api", baseUrl() + "/api/");
        System.setProperty("hongyan.beautyApi", baseUrl() + "/api/beauty/");
        System.setProperty("hongyan.web", baseUrl() + "/web/");
    }

    /** Puts the state back to the seed. */
    public synchronized void reset() {
        state = new State(this);
    }

    public State state() {
        return state;
    }

    public void on(String piece, Endpoint endpoint) {
        endpoints.put(piece, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            try (InputStream in = ApiServer.class.getResourceAsStream("placeholder.png")) {
                send(exchange, "image/png", readAll(in));
            }
            return;
        }
        if (path.startsWith("/web/")) {
            send(exchange, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes("UTF-8"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"),
                    type.substring(type.indexOf("boundary=") + 9), params);
        }
        String piece = path.replaceFirst("^/api/", "");
        JsonObject answer = new JsonObject();
        synchronized (this) {
            Endpoint endpoint = endpoints.get(piece);
            try {
                if (endpoint == null) {
                    throw new ApiError(404, "no endpoint " + piece);
                }
                JsonObject user = state.userByToken(exchange.getRequestHeaders().getFirst("token"));
                answer.addProperty("status", 1);
                answer.add("data", new Gson().toJsonTree(endpoint.handle(new Call(params, user, state))));
            } catch (ApiError e) {
                answer = new JsonObject();
                answer.addProperty("status", 0);
                answer.addProperty("code", e.code);
                answer.addProperty("msg", e.getMessage());
            }
        }
        String body = answer.toString();
        if (params.containsKey("tk")) {
            body = encrypt(body, params.get("tk") + "YOUR_KEY_SUFFIX");
        }
        send(exchange, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    /** AES (ECB, PKCS5) under the MD5 of the key, Base64: what the app's ResponseDecryptor reads. */
    static String encrypt(String body, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts by name; a file part's value is its file name. */
    private static void parseMultipart(String body, String boundary, Map<String, String> params) throws IOException {
        for (String part : body.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            int fileAt = part.indexOf("filename=\"");
            String value = fileAt >= 0 && fileAt < headEnd
                    ? part.substring(fileAt + 10, part.indexOf('"', fileAt + 10))
                    : new String(part.substring(headEnd + 4, part.length() - 2).getBytes("ISO-8859-1"), "UTF-8");
            params.put(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonObject readSeed() {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An image URL that this server serves. */
    public String image(String name) {
        return baseUrl() + "/img/" + name + ".png";
    }

    static JsonElement tree(Object value) {
        return new Gson().toJsonTree(value);
    }
}
