// Stand-in for the SDK's backend (a game's server): serves the endpoints the SDK calls, in memory, on loopback.
// Codes a real server would send by SMS or mail are printed on its console.
package sdkbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP front of the stand-in: routes {@code POST /<path>} to a {@link Handler} by path, decodes the
 * request and wraps the answer in the {@code {"ret":..,"msg":..}} envelope.
 * Add an endpoint with {@code backend.handle("some/path", req -> Backend.ok("成功"))}.
 */
public class Backend {

    /** Handles one decoded request and returns the response body (see {@link #ok} and {@link #fail}). */
    public interface Handler {
        String handle(Request req);
    }

    /** A decoded request: the form fields and the fields of {@code param}. */
    public static final class Request {
        public final String path;
        public final Map<String, String> form;
        public final String[] fields;

        Request(String path, Map<String, String> form, String[] fields) {
            this.path = path;
            this.form = form;
            this.fields = fields;
        }

        /** Field {@code i} of {@code param}, or "" when absent. */
        public String field(int i) {
            return i < fields.length ? fields[i] : "";
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final HttpServer server;
    /** Update files and hot fixes: tests publish them here. */
    public final Updates updates;
    /** the channel's plugin releases (plugin/update) */
    public final PluginUpdates plugins;
    /** Anti-addiction state of the accounts: tests set an account's age group and play time here. */
    public final Health health;
    /** SDK config, roles and orders: tests change a package's config and mark orders paid here. */
    public final Sdk sdk;
    /** Web pages (privacy, agreement, and what later pages the app opens). */
    public final Pages pages;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        Accounts accounts = new Accounts(this);
        updates = new Updates(this, server);
        plugins = new PluginUpdates(this);
        health = new Health(this, accounts);
        sdk = new Sdk(this, accounts);
        pages = new Pages(this, server);
        GamePage.put(pages);
        new Nav(this, accounts, health, pages, server);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8921;
        Backend backend = new Backend(port);
        backend.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    public void start() {
        // start switch -DchannelPackage=<package code>: that package logs in and pays through the channel
        String channelPackage = System.getProperty("channelPackage");
        if (channelPackage != null) {
            sdk.config(channelPackage).addProperty("isThirdLogin", true);
            sdk.config(channelPackage).addProperty("isThirdPayment", true);
        }
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Registers (or replaces) the handler for {@code path}, e.g. "user/login". */
    public synchronized void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The last code (or password) printed on the console for that phone or account, or null. */
    public synchronized String lastCode(String target) {
        return lastCodes.get(target);
    }

    /** Prints a verification code for {@code target} as a real server would text it. */
    public synchronized void printCode(String target, String code) {
        printSecret(target, code, "[backend] code for " + target + ": " + code);
    }

    /** Prints {@code line} on the console and remembers {@code value} for {@link #lastCode}. */
    public synchronized void printSecret(String target, String value, String line) {
        lastCodes.put(target, value);
        System.out.println(line);
    }

    // ---- response bodies ----

    public static String ok(String msg) {
        return envelope(0, msg);
    }

    /** Success whose msg is the payload JSON encoded as a string. */
    public static String ok(JsonElement payload) {
        return envelope(0, GSON.toJson(payload));
    }

    public static String fail(int ret, String msg) {
        return envelope(ret, msg);
    }

    static String envelope(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return GSON.toJson(o);
    }

    // ---- helpers for handlers ----

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public static String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Handler handler;
            synchronized (this) {
                handler = handlers.get(path);
            }
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "POST only");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(body);
            Request req = new Request(path, form, decodeParam(form.getOrDefault("param", "")));
            String reply;
            synchronized (this) {
                reply = handler.handle(req);
            }
            send(ex, 200, "application/json; charset=utf-8", reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Base64 (standard or URL-safe) of URL-encoded fields joined by ','; raw value if not Base64. */
    static String[] decodeParam(String param) {
        String b64 = param.replace(' ', '+').replace("\r", "").replace("\n", "");
        String text;
        try {
            text = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                text = new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                text = param;
            }
        }
        String[] fields = text.split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            try {
                fields[i] = URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // leave a field with a stray '%' as it came
            }
        }
        return fields;
    }
}
