package tech.belnevex.core.weexsupport.util;

import java.util.regex.Pattern;

/**
 * Checks colour strings before they reach Color.parseColor.
 */
public class ColorFormat {
    private static final Pattern COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    /**
     * True for "#RRGGBB" and "#AARRGGBB".
     */
    public static boolean isValidColor(String color) {
        // A null colour is false rather than an exception, and matches() tests the whole string,
        // so a colour with any extra character fails.
        return color != null && COLOR.matcher(color).matches();
    }
}
