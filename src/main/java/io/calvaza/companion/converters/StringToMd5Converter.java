/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package io.calvaza.companion.converters;

import io.calvaza.android.common.Converter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringToMd5Converter implements Converter<String, String> {

    /**
     * One digest is kept per converter and reused by every convert call.
     */
    private final MessageDigest digest;

    public StringToMd5Converter() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String convert(String s) {

        // getBytes uses the platform default charset, and a null input throws
        // NullPointerException. digest() resets the digest afterwards, so each call starts fresh.
        digest.update(s.getBytes());
        byte[] hash = digest.digest();

        StringBuilder hexString = new StringBuilder();
        for (byte aHash : hash) {
            // Masking with 0xFF turns the signed byte into 0–255, so byte -1 prints as "ff".
            hexString.append(String.format("%02x", aHash & 0xFF));
        }
        return hexString.toString();
    }

}
