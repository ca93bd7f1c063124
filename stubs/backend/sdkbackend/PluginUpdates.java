// Stand-in for the channel's plugin-update server (the shell's plugin/update and the plugin download), in the backend.
package sdkbackend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The channel shell's plugin updates: {@code plugin/update} answers the shell's PluginInfo
 * ({@code {"code":2000,"status":1,"url","updateType","size"}}, or status 0 when there is nothing newer) for the plugin
 * release published here, which {@link Updates} serves as an update file. Both ways the body is encrypted as the
 * shell's com.dorrevik.db.DatabaseUtil does it (AES, Base64; the request's fields in the form field "data").
 */
public class PluginUpdates {
    private static final SecretKeySpec KEY = new SecretKeySpec("dorrevik@shell#k".getBytes(StandardCharsets.UTF_8), "AES");

    private final Updates updates;
    private String url;
    private int size;
    private int versionCode;
    private int updateType;

    PluginUpdates(Backend backend) {
        updates = backend.updates;
        backend.handle("plugin/update", this::update);
    }

    /** Publishes a plugin release (updateType 1 = forced) and returns its download URL. */
    public synchronized String publish(byte[] apk, int versionCode, int updateType) {
        String name = "dorrevik_" + versionCode + ".apk";
        updates.publish(name, apk);
        url = updates.url(name);
        size = apk.length;
        this.versionCode = versionCode;
        this.updateType = updateType;
        System.out.println("[backend] plugin " + versionCode + " published: " + url);
        return url;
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
        if (url != null && versionCode > current) {
            o.addProperty("status", 1);
            o.addProperty("url", url);
            o.addProperty("updateType", updateType);
            o.addProperty("size", size);
        } else {
            o.addProperty("status", 0);
        }
        return encrypt(Backend.GSON.toJson(o));
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the decrypted text, or null when it isn't ours */
    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
