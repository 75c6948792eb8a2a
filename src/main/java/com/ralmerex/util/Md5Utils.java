/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package com.ralmerex.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：小写十六进制
 */
public class Md5Utils {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes each byte non-negative, so it prints as exactly two hex digits;
                // for example, -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
