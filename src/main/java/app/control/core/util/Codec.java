package app.control.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Turns stored credentials to and from the form they are kept in.
 */
public class Codec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Gives "" for a value that is not in the stored form.
     */
    public static String decode(String stored) {
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
