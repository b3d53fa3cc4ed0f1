/*
 * Converts text to and from Base64 through UTF-8 bytes, so a string encoded here decodes back to
 * the same string.
 */
package com.melmelin.util.stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Helper {

    public static String convertStringToBase64String(String text) throws IOException {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String convertBase64StringToString(String base64) throws IOException {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 comes out as an IOException that wraps the decoder's
            // IllegalArgumentException.
            throw new IOException(e);
        }
    }
}
