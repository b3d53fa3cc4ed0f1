/*
 * Renders bytes as uppercase hex, two digits per byte, high nibble first: -1 gives "FF", and an
 * empty array gives "".
 */
package com.melmelin.util;

public class HexConverter {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }
}
