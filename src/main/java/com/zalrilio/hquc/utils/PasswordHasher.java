/*
 * Hashes text by passing the algorithm name MD5 to HashUtils.digest.
 */
package com.zalrilio.hquc.utils;

public class PasswordHasher {

    /** MD5 of the UTF-8 bytes, lowercase hex */
    public static String hash(String text) {
        return HashUtils.digest("MD5", text);
    }
}
