package com.client.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * H5壳的工具类：读取assets配置（getParamCnfValuebyKey）即SDK的 com.quavedor.util.Utils
 */
public class Utils extends com.quavedor.util.Utils {

    /**
     * Base64解码为UTF-8字符串（getBase64的反向）
     */
    public static String decoBase64(String str) {
        // Bytes are read as UTF-8: "aGk=" gives "hi". Invalid Base64 throws
        // IllegalArgumentException.
        return new String(Base64.decode(str, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
