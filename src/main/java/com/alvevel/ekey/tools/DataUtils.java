/*
 * Hex, MD5 and date helpers for the crypto and CRC code. Hex text maps to one byte per two digits,
 * and bytes map back to upper-case hex, so a round trip upper-cases the input.
 */
package com.alvevel.ekey.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    /**
     * MD5 of the text's UTF-8 bytes as upper-case hex.
     */
    public static String GetMD5Code(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return byteToHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this path should not occur; it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] HexStringToArrayBytes(String hex) {
        // An odd length drops the last digit, and a non-hex digit throws NumberFormatException;
        // e.g. "0aff" gives {0x0A, (byte)0xFF}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String byteToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    public static String getDatetimeMMCommonStr(Date date) {
        // Minute precision in the device's default locale, with no seconds or time zone; a new
        // formatter is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
