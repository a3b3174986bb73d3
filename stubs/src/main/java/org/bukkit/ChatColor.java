// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

/** Colour codes: a section sign followed by one code character. */
public final class ChatColor {
    public static final char COLOR_CHAR = '\u00A7';

    private ChatColor() {
    }

    /** Turns altColorChar followed by a colour or format code into the section-sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Unlike Bukkit, x codes stay untranslated.
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", COLOR_CHAR + "$1");
    }

    public static String stripColor(String input) {
        return input.replaceAll(COLOR_CHAR + "[0-9a-fk-orA-FK-OR]", "");
    }
}
