/*
 * Hashes a string with MD5 and writes the 16-byte digest as hex text, two characters per byte.
 */
package com.android.ignite.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as text.
 */
public class Md5Utils {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking after the shift drops the sign bits: byte 0xAB is -85, >> 4 gives -6,
                // and & 0xf gives 10, which forDigit writes as 'a'.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch turns a checked exception
            // that should not occur into an unchecked one.
            throw new RuntimeException(e);
        }
    }
}
