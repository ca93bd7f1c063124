package com.quavedor.util;

import android.text.TextUtils;

import com.dorrevik.util.ApkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 请求参数：各字段URL编码后以","连接，需要签名时末尾附加md5(参数+盐)
 */
public class RequestParamsUtil {
    /**
     * Appended to the params before hashing; changing it changes every signature.
     */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    /**
     * Fields of first, second and third in that order, null parts skipped. Encoding each field
     * keeps a "," inside a value from splitting it.
     */
    public static String getRegisterAndLoginParams(String[] first, String[] second, String[] third, boolean sign) {
        List<String> fields = new ArrayList<String>();
        for (String[] part : new String[][]{first, second, third}) {
            if (part != null) {
                fields.addAll(Arrays.asList(part));
            }
        }
        // If all parts are null the array is empty and joins to "".
        String params = getURLEncoded(fields.toArray(new String[0]));
        // Example: fields a and b, signed, give a,b,md5("a,b" + salt).
        return sign ? params + "," + ApkUtils.md5Text(params + SIGN_SALT) : params;
    }

    public static String getPhoneRegistParams(String[] account, String[] device, String token, boolean sign) {
        // The token is the last field.
        return getRegisterAndLoginParams(account, device, new String[]{token}, sign);
    }

    public static String getMobileVerifyCodeParams(String phone, String[] params) {
        // Unsigned: phone, then params.
        return getRegisterAndLoginParams(new String[]{phone}, params, null, false);
    }

    public static String getMobileLoginParams(String phone, String[] params, String verifyCode) {
        // Unsigned: phone, then params, then the verify code.
        return getRegisterAndLoginParams(new String[]{phone}, params, new String[]{verifyCode}, false);
    }

    public static String getURLEncoded(String[] params) {
        String[] encoded = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            // If encoding fails the raw value is kept.
            encoded[i] = Utils.toURLEncoded(params[i]);
        }
        return TextUtils.join(",", encoded);
    }

    /** 不编码直接连接，用于token、验证码等不含分隔符的值 */
    public static String getUnencodedParams(String[] params) {
        return TextUtils.join(",", params);
    }
}
