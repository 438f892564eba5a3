/*
 * Hashes text as UTF-8 bytes and renders the digest as lowercase hexadecimal; sha1 is a
 * fixed-algorithm entry point to digest.
 */
package com.zalrilio.hquc.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /** SHA-1 of the UTF-8 bytes, lowercase hex */
    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    static String digest(String algorithm, String text) {
        try {
            // Checked exceptions become IllegalStateException. SHA-1 and UTF-8 must be present on
            // every Java platform, so that path is not expected to run.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes exactly two lowercase digits, high nibble first, so 0x0a gives
                // "0a" with its leading zero. SHA-1's 20 bytes therefore give 40 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
