package org.bukkit;

import java.util.regex.Pattern;

/** Stand-in for Bukkit's ChatColor, written from this project's callers: only the colour-code translation. */
public final class ChatColor {

    private static final String CODES = "([0-9a-fk-or])";

    private ChatColor() {
    }

    /** Turns altColorChar followed by a colour or format code into the section sign and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + CODES, Pattern.CASE_INSENSITIVE)
                .matcher(textToTranslate).replaceAll(code -> "\u00a7" + code.group(1).toLowerCase());
    }
}
