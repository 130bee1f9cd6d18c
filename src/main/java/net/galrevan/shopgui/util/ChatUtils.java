/*
 * Turns config text into display text. It converts '&' colour codes, formats amounts as the
 * economy's prefix, a grouped number and its suffix, and turns underscore names such as
 * enchantment keys and material names into spaced title case. The Shop overload only takes the
 * shop's economy provider and passes it on.
 */
package net.galrevan.shopgui.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;

/**
 * Text helpers: colours, currency amounts, enchantment names, enum lists.
 */
public class ChatUtils {
    /**
     * Gives at most two decimals, drops trailing zeros and groups thousands with English symbols
     * whatever the server locale: 1000 gives "1,000", 0.5 gives "0.5" and 22 gives "22".
     */
    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static String fixColors(String text) {
        // Null gives an empty string rather than null, so callers can concatenate the result
        // directly.
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    public static String formatCurrencyString(Shop shop, double amount) {
        return formatCurrencyString(shop.getEconomyProvider(), amount);
    }

    public static String formatCurrencyString(EconomyProvider economyProvider, double amount) {
        return economyProvider.getCurrencyPrefix() + CURRENCY_FORMAT.format(amount) + economyProvider.getCurrencySuffix();
    }

    public static String formatEnchantmentName(Enchantment enchantment) {
        return formatWords(enchantment.getKey().getKey());
    }

    public static String getValuesList(Class<? extends Enum<?>> enumClass) {
        return Arrays.stream(enumClass.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
    }

    static String formatWords(String name) {
        // Lower-cases the name, splits it on '_' and capitalises each piece: "DAMAGE_ALL" gives
        // "Damage All" and "sharpness" gives "Sharpness". Empty pieces from doubled underscores
        // stay empty.
        return Arrays.stream(name.toLowerCase().split("_"))
                .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }
}
