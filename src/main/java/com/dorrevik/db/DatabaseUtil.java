package com.dorrevik.db;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务端通信的数据加解密：请求参数加密后放在 data 字段，响应整体加密(AES，Base64文本)
 */
public final class DatabaseUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /** 与服务端约定的密钥(16字节) */
    private static final String BODY_KEY = "dorrevik@shell#k";
    /**
     * Null until init; before that, encryptBody throws IllegalStateException and decryptBody
     * returns null.
     */
    private static SecretKeySpec key;

    private DatabaseUtil() {
    }

    public static synchronized void init(Context context) {
        if (key == null) {
            // The key string is 16 bytes in UTF-8, giving an AES-128 key; any other length makes
            // cipher.init fail.
            key = new SecretKeySpec(BODY_KEY.getBytes(UTF_8), "AES");
        }
    }

    public static String encryptBody(String body) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the text on one line, with no newlines.
            return Base64.encodeToString(cipher.doFinal(body.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encryptBody failed", e);
        }
    }

    /**
     * @return 解密后的文本，数据不是本密钥加密的时返回 null
     */
    public static String decryptBody(String body) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // trim drops surrounding whitespace; DEFAULT decoding also accepts line breaks inside
            // the text.
            return new String(cipher.doFinal(Base64.decode(body.trim(), Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
