// Part of the stand-in for the SDK's backend (a game's server, see Backend.java): update files and hot fixes.
package sdkbackend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static sdkbackend.Backend.fail;
import static sdkbackend.Backend.ok;

/**
 * Update files and hot fixes: {@code GET /update/<name>} serves a published file with Content-Length and byte
 * ranges; {@code index/hotfix} answers the hot fix published for the asking game version.
 */
public class Updates {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Backend backend;
    private final Map<String, byte[]> files = new HashMap<>();
    /** versionCode -> published file name */
    private final Map<String, String> hotFixes = new HashMap<>();

    Updates(Backend backend, HttpServer server) {
        this.backend = backend;
        server.createContext("/update/", this::download);
        backend.handle("index/hotfix", this::hotFix);
    }

    /** Publishes {@code data} at {@link #url}(name). */
    public synchronized void publish(String name, byte[] data) {
        files.put(name, data.clone());
    }

    /** Publishes {@code data} as the hot fix for game version {@code versionCode}. */
    public synchronized void publishHotFix(String versionCode, String name, byte[] data) {
        publish(name, data);
        hotFixes.put(versionCode, name);
    }

    public String url(String name) {
        return "http://127.0.0.1:" + backend.getPort() + "/update/" + name;
    }

    /** The file's md5 as the server sends it: lowercase hex, each digit followed by a random one. */
    public synchronized String md5Code(String name) {
        StringBuilder code = new StringBuilder();
        for (char c : md5(files.get(name)).toCharArray()) {
            code.append(c).append(Backend.randomHex(1).charAt(0));
        }
        return code.toString();
    }

    // param: gameId, channelId, package_code, package name, versionCode
    private String hotFix(Backend.Request req) {
        String name;
        synchronized (this) {
            name = hotFixes.get(req.field(4));
        }
        if (name == null) {
            return fail(-1, "no hot fix for version " + req.field(4));
        }
        JsonObject fix = new JsonObject();
        fix.addProperty("url", url(name));
        fix.addProperty("md5", md5Code(name));
        return ok(fix);
    }

    private void download(HttpExchange ex) throws IOException {
        try {
            byte[] data;
            synchronized (this) {
                data = files.get(ex.getRequestURI().getPath().substring("/update/".length()));
            }
            if (data == null || !"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(data == null ? 404 : 405, -1);
                return;
            }
            int from = 0;
            int to = data.length - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = RANGE.matcher(range == null ? "" : range);
            boolean partial = m.matches();
            if (partial) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            int len = to - from + 1;
            ex.sendResponseHeaders(partial ? 206 : 200, len > 0 ? len : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, len);
            }
        } finally {
            ex.close();
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
