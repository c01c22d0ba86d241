/*
 * Hashes strings to lowercase hex MD5, with a second form that adds a fixed suffix before hashing.
 */
package com.almetor.platform.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密, 小写十六进制
 */
public class Md5Util {

    /** 新密码规则的固定后缀 */
    private static final String NEW_SUFFIX = "platform";

    public static String MD5(String s) {
        try {
            // Hashes the UTF-8 bytes; a null s throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255 and %02x pads it to two digits, giving
                // 32 hex characters; for example -1 becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** 新规则: MD5(s + 固定后缀) */
    public static String MD5New(String s) {
        // The suffix is added before hashing, so the output is still 32 hex characters.
        return MD5(s + NEW_SUFFIX);
    }
}
