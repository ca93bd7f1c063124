package com.quavedor.util;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 本地保存的登录密码（SharedPreferences "quavedor"的password、表user的pwd）：用Android Keystore中的AES密钥加密（AES/GCM），
 * 保存为Base64(IV + 密文)
 */
public class PwdCipher {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "quavedor_pwd";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM IV length in bytes; decrypt reads the IV back from the first 12 bytes.
     */
    private static final int IV_LENGTH = 12;

    /**
     * 加密要保存的密码；Android 6以下没有Keystore的AES密钥，或加密失败时原样返回
     */
    public static String encrypt(String pwd) {
        // Below Android 6 the password is stored as given.
        if (pwd == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return pwd;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so each call gets a fresh one, read back with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] sealed = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then ciphertext with its 16-byte tag: a 6-byte password gives 12 + 6 +
            // 16 = 34 bytes, 48 Base64 characters.
            byte[] saved = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(cipher.getIV(), 0, saved, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, saved, IV_LENGTH, sealed.length);
            // NO_WRAP keeps the stored value on one line.
            return Base64.encodeToString(saved, Base64.NO_WRAP);
        } catch (Exception e) {
            SHLog.e("PwdCipher encrypt " + e);
            // The input is returned unchanged, which decrypt then also returns unchanged.
            return pwd;
        }
    }

    /**
     * 解密保存的密码；解不开的（升级前保存的明文密码）原样返回
     */
    public static String decrypt(String saved) {
        // Null, empty input and old devices give the input back unchanged.
        if (TextUtils.isEmpty(saved) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return saved;
        }
        try {
            byte[] data = Base64.decode(saved, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The 128-bit tag length must match what encrypt produced.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // Whatever follows the IV is ciphertext plus tag; data that is too short throws and
            // reaches the catch.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including text that was never sealed, gives the stored text back.
            return saved;
        }
    }

    /**
     * Reuses the key under KEY_ALIAS. A newly made key cannot open earlier values, which then come
     * back unchanged.
     */
    private static SecretKey key() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // load(null) is required before AndroidKeyStore can be queried.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // GCM with no padding must match TRANSFORMATION, or init fails and encrypt returns its
        // input.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
