// Stand-in for the channel's plugin-update server (the shell's plugin/update and the plugin download), in the backend.
package sdkbackend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The channel shell's plugin updates: {@code plugin/update} answers the shell's PluginInfo
 * ({@code {"code":2000,"status":1,"url","updateType","size"}}, or status 0 when there is nothing newer) for the plugin
 * release published here, and {@code GET /plugin/file/<md5>.apk} serves that release. Both ways the body is encrypted
 * as the shell's com.dorrevik.db.DatabaseUtil does it (AES, Base64; the request's fields in the form field "data").
 */
public class PluginUpdates {
    private static final SecretKeySpec KEY = new SecretKeySpec("dorrevik@shell#k".getBytes(StandardCharsets.UTF_8), "AES");

    private final String fileBase;
    private byte[] apk;
    private int versionCode;
    private int updateType;
    private String fileName;

    PluginUpdates(Backend backend, HttpServer server) {
        fileBase = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/plugin/file/";
        backend.handle("plugin/update", this::update);
        server.createContext("/plugin/file/", this::download);
    }

    /** Publishes a plugin release (updateType 1 = forced) and returns its download URL. */
    public synchronized String publish(byte[] apk, int versionCode, int updateType) {
        this.apk = apk;
        this.versionCode = versionCode;
        this.updateType = updateType;
        fileName = md5(apk) + ".apk";
        System.out.println("[backend] plugin " + versionCode + " published: " + fileBase + fileName);
        return fileBase + fileName;
    }

    private synchronized String update(Backend.Request req) {
        JsonObject o = new JsonObject();
        String fields = decrypt(req.form.getOrDefault("data", ""));
        if (fields == null) {
            o.addProperty("code", 2001);
            o.addProperty("msg", "参数错误");
            return encrypt(Backend.GSON.toJson(o));
        }
        Map<String, String> query = Backend.parseForm(fields);
        int current = Integer.parseInt(query.getOrDefault("pluginVersion", "0"));
        o.addProperty("code", 2000);
        if (apk != null && versionCode > current) {
            o.addProperty("status", 1);
            o.addProperty("url", fileBase + fileName);
            o.addProperty("updateType", updateType);
            o.addProperty("size", apk.length);
        } else {
            o.addProperty("status", 0);
        }
        return encrypt(Backend.GSON.toJson(o));
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] body;
        synchronized (this) {
            body = fileName != null && ex.getRequestURI().getPath().endsWith("/" + fileName) ? apk : null;
        }
        try (OutputStream out = ex.getResponseBody()) {
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        } finally {
            ex.close();
        }
    }

    static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the decrypted text, or null when it isn't ours */
    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
