/*
 * Holds every user-facing message as an enum constant with a built-in default. load overwrites
 * each default with the lang.yml value stored under the constant's exact name. toString and toMsg
 * convert '&' codes to colour codes on every call. Placeholders such as %item% or %price% are left
 * in the text.
 */
package net.galrevan.shopgui.config;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plug-in's texts, read from lang.yml by constant name.
 */
public enum Lang {
    PREFIX("&8[&aShop&8] &7"),
    DIALOG_AMOUNTSELECTION_BUY_NAME("&8Buy %item%"),
    DIALOG_AMOUNTSELECTION_SELL_NAME("&8Sell %item%"),
    SHOP_PERMISSION_ALREADYOWNED("&aOwned"),
    SHOP_PERMISSION_NOTOWNED("&cNot owned"),
    MSG_AND(" and "),
    MSG_ERROR("&cAn error occurred, please try again."),
    MSG_NOTLOADED("&cThe shops are not loaded yet."),
    MSG_NOACCESS("&cYou do not have access to this."),
    MSG_INVALIDSHOP("&cShop %shop% does not exist."),
    MSG_NOACCESSTOSHOP("&cYou do not have access to %shop%&c."),
    MSG_NODIRECTACCESSTOSHOP("&c%shop% &ccannot be opened directly."),
    MSG_WORLDBLACKLISTED("&c%shop% &ccannot be used in this world."),
    MSG_ITEM_BOUGHT("You bought %amount% x %item% for &a%price%&7."),
    MSG_ITEM_BOUGHTFREE("You got %amount% x %item% for free."),
    MSG_ITEM_SOLD("You sold %amount% x %item% for &a%price%&7."),
    MSG_ITEM_SOLDFREE("You gave away %amount% x %item%."),
    MSG_ITEM_SOLDALL("You sold all %amount% x %item% for &a%price%&7."),
    MSG_ITEM_SOLDALLFREE("You gave away all %amount% x %item%."),
    MSG_ITEM_CANNOTBUY("&cThis item cannot be bought."),
    MSG_ITEM_CANNOTSELL("&cThis item cannot be sold."),
    MSG_ITEM_CANNOTAFFORD("&cYou cannot afford %amount% x %item%, it costs %price%."),
    MSG_ITEM_NOTENOUGH("&cYou do not have %amount% x %item%."),
    MSG_ITEM_FULLINVENTORY("&cYour inventory is full."),
    MSG_PERMISSION_BOUGHT("You bought %permission% for &a%price%&7."),
    MSG_PERMISSION_BOUGHTFREE("You got %permission% for free."),
    MSG_PERMISSION_CANNOTAFFORD("&cYou cannot afford %permission%&c, it costs %price%."),
    MSG_PERMISSION_ALREADYHAVE("&cYou already own %permission%&c."),
    MSG_PERMISSION_PERMISSIONSDISABLED("&cPermissions cannot be bought on this server."),
    MSG_ENCHANT_BOUGHT("You bought %enchantment% for &a%price%&7."),
    MSG_ENCHANT_BOUGHTFREE("You got %enchantment% for free."),
    MSG_ENCHANT_CANNOTAFFORD("&cYou cannot afford %enchantment%&c, it costs %price%."),
    MSG_ENCHANT_CANNOTAPPLY("&c%enchantment% &ccannot be applied to the item in your hand."),
    MSG_ENCHANT_ALREADYAPPLIED("&cThe item in your hand already has %enchantment%&c."),
    MSG_ENCHANT_MAX("&cAn item can hold at most %amount% enchantments."),
    MSG_ENCHANT_LEVELDIFF("&cThe item in your hand needs %enchantment% %level% &cfirst."),
    MSG_ENCHANT_TOOMANY("&cYou can enchant at most %amount% items at once."),
    MSG_COMMAND_BOUGHT("You bought %amount% x %command% for &a%price%&7."),
    MSG_COMMAND_BOUGHTFREE("You got %amount% x %command% for free."),
    MSG_COMMAND_CANNOTAFFORD("&cYou cannot afford this, it costs %price%.");

    /**
     * Mutable and shared by the whole server, since enum constants are singletons; load changes it
     * in place.
     */
    private String text;

    Lang(String text) {
        this.text = text;
    }

    /**
     * Keys are the constant names as written, e.g. MSG_NOACCESS, not lower-cased. The current text
     * is the fallback, so if a key is removed, a second load keeps the previously loaded value
     * rather than the built-in one.
     */
    public static void load(FileConfiguration config) {
        for (Lang lang : values()) {
            lang.text = config.getString(lang.name(), lang.text);
        }
    }

    @Override
    public String toString() {
        // The text is translated at each call rather than at load, so it stays in '&' form
        // internally; '&a' becomes the section-sign code for green.
        return ChatColor.translateAlternateColorCodes('&', this.text);
    }

    /**
     * Example: MSG_NOACCESS.toMsg() joins the translated PREFIX "&8[&aShop&8] &7" with "&cYou do
     * not have access to this.", with both sets of '&' codes converted.
     */
    public String toMsg() {
        return PREFIX.toString() + this;
    }
}
