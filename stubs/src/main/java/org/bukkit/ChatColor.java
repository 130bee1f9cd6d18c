// Stand-in for the Bukkit API type org.bukkit.ChatColor: only what this project calls.
package org.bukkit;

public enum ChatColor {
    /**
     * This stub declares no colour constants, unlike Bukkit's ChatColor, which has RED, BOLD and
     * the rest.
     */
    ;

    public static final char COLOR_CHAR = '\u00A7';

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]", "");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
