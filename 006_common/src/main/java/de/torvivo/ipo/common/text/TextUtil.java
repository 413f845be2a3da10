/*
 * Shortens strings for display, and returns an empty string for null.
 */
package de.torvivo.ipo.common.text;

public class TextUtil {

    public static String ellipsis(String in, int length) {
        if (in == null) return "";
        if (in.length() > length) {
            // For example, "abcdefgh" with length 5 gives "ab...".
            return in.substring(0, Math.max(0, length - 3)) + "...";
        } else
            return in;
    }
}
