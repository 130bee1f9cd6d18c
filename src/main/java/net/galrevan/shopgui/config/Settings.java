/*
 * Reads config.yml into public static fields that the rest of the plug-in reads directly. It also
 * builds the shared GUI pieces: the back and paging buttons, the click action table, the
 * amount-selection menu settings and one item per configured special element. Missing keys take
 * the defaults passed to the getters. Items that fail to load become air after a warning, so load
 * does not stop on a bad item. parsePrice holds the rounding rule for prices.
 */
package net.galrevan.shopgui.config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.settings.MenuSettings;
import net.galrevan.shopgui.settings.MenuWithItemSettings;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * The options of config.yml and the menus, buttons and special elements built from them.
 */
public class Settings {
    public static String shopMenuName;
    /**
     * 54 when absent, i.e. six rows of nine.
     */
    public static int shopMenuSize;
    /**
     * Air when config.yml has no shopMenuFillItem section or when the item fails to load.
     */
    public static ItemStack shopMenuFillItem;
    public static GuiButton buttonGoBack;
    public static GuiButton buttonPreviousPage;
    public static GuiButton buttonNextPage;
    /**
     * Starts from the LEFT/RIGHT/MIDDLE defaults, which config entries then override.
     */
    public static GuiClickActions clickActions;
    public static MenuWithItemSettings amountSelectionGUISettings;
    public static MenuSettings amountSelectionGUISettingsBulkBuy;
    public static MenuSettings amountSelectionGUISettingsBulkSell;
    public static List<String> shopItemLoreFormatItem;
    public static List<String> shopItemLoreFormatPermission;
    public static List<String> shopItemLoreFormatEnchantment;
    public static List<String> shopItemLoreFormatCommand;
    public static List<String> shopItemLoreFormatItemBuyGUI;
    public static List<String> shopItemLoreFormatItemSellGUI;
    public static List<String> shopItemLoreFormatItemSellGUISellAll;
    /**
     * Both placeholders default to "-".
     */
    public static String buyPriceForUnsellablePlaceholder;
    public static String sellPriceForUnsellablePlaceholder;
    public static boolean hideBuyPriceForUnbuyable;
    public static boolean hideSellPriceForUnsellable;
    public static boolean enableBuyGUI;
    public static boolean enableSellGUI;
    public static boolean enableSellAll;
    public static boolean enableSellGUISellAll;
    public static boolean allowAllSellAllStackSizes;
    public static boolean sellAllFindMaxSellPrice;
    public static boolean closeGuiAfterSellAll;
    public static boolean openBulkGuiImmediately;
    public static boolean quickBuySell;
    public static boolean returnToShop;
    public static boolean enforceDefaultStackSize;
    public static boolean useDifferentMessagesForFreeItems;
    public static boolean disableSudoShopPermissionCheck;
    public static boolean enableAmountSelectionFix;
    public static int guiClickCooldown;
    /**
     * Defaults to -1 when the key is absent.
     */
    public static int maxEnchantments;
    public static boolean limitEnchantmentLevelDiff;
    /**
     * Defaults for item comparison: comparing meta, model and damage is on unless disabled, while
     * stripping meta and comparing NBT are off unless enabled.
     */
    public static boolean defaultItemSettingsStripItemMeta;
    public static boolean defaultItemSettingsCompareMeta;
    public static boolean defaultItemSettingsCompareModel;
    public static boolean defaultItemSettingsCompareDamage;
    public static boolean defaultItemSettingsCompareNbt;
    /**
     * Console logging is on by default and file logging off; both are read by ShopGuiPlugin.log.
     */
    public static boolean logToConsole;
    public static boolean logToFile;
    /**
     * Each log format defaults to an empty string.
     */
    public static String logFormatBuy;
    public static String logFormatSell;
    public static String logFormatSellAll;
    public static String logFormatBuyPermission;
    public static String logFormatBuyEnchantment;
    public static String logFormatBuyCommand;

    /**
     * Only types with an item section in config.yml get an entry, so getGuiSpecialElement returns
     * null for the rest; EnumMap keeps iteration in enum order.
     */
    private static Map<GuiSpecialElementType, GuiSpecialElement> specialElements = new EnumMap<>(GuiSpecialElementType.class);

    /**
     * Must run after ShopGuiPlugin's instance is set, since item load failures and bad click
     * actions warn through it. It can be called again: every field is overwritten and
     * specialElements is cleared first.
     */
    public static void load(FileConfiguration config) {
        shopMenuName = config.getString("shopMenuName", "");
        shopMenuSize = config.getInt("shopMenuSize", 54);
        shopMenuFillItem = config.isConfigurationSection("shopMenuFillItem") ? loadItem(config, "shopMenuFillItem") : new ItemStack(Material.AIR);
        buttonGoBack = loadButton(config, "goBack");
        buttonPreviousPage = loadButton(config, "previousPage");
        buttonNextPage = loadButton(config, "nextPage");
        // A new table on each load, so a reload never keeps entries dropped from the file; a
        // missing clickActions section leaves just the defaults.
        clickActions = new GuiClickActions();
        clickActions.load(config.getConfigurationSection("clickActions"), true);
        amountSelectionGUISettings = new MenuWithItemSettings(config, "amountSelectionGUI");
        amountSelectionGUISettingsBulkBuy = new MenuSettings(config, "amountSelectionGUIBulkBuy");
        amountSelectionGUISettingsBulkSell = new MenuSettings(config, "amountSelectionGUIBulkSell");

        // getStringList yields an empty list, not null, for a missing key, so none of the lore
        // formats is null after load.
        shopItemLoreFormatItem = config.getStringList("shopItemLoreFormatItem");
        shopItemLoreFormatPermission = config.getStringList("shopItemLoreFormatPermission");
        shopItemLoreFormatEnchantment = config.getStringList("shopItemLoreFormatEnchantment");
        shopItemLoreFormatCommand = config.getStringList("shopItemLoreFormatCommand");
        shopItemLoreFormatItemBuyGUI = config.getStringList("shopItemLoreFormatItemBuyGUI");
        shopItemLoreFormatItemSellGUI = config.getStringList("shopItemLoreFormatItemSellGUI");
        shopItemLoreFormatItemSellGUISellAll = config.getStringList("shopItemLoreFormatItemSellGUISellAll");
        buyPriceForUnsellablePlaceholder = config.getString("buyPriceForUnsellablePlaceholder", "-");
        sellPriceForUnsellablePlaceholder = config.getString("sellPriceForUnsellablePlaceholder", "-");
        // getBoolean without a default gives false for a missing key, which is why only some flags
        // below pass true.
        hideBuyPriceForUnbuyable = config.getBoolean("hideBuyPriceForUnbuyable");
        hideSellPriceForUnsellable = config.getBoolean("hideSellPriceForUnsellable");

        enableBuyGUI = config.getBoolean("enableBuyGUI", true);
        enableSellGUI = config.getBoolean("enableSellGUI", true);
        enableSellAll = config.getBoolean("enableSellAll", true);
        enableSellGUISellAll = config.getBoolean("enableSellGUISellAll", true);
        allowAllSellAllStackSizes = config.getBoolean("allowAllSellAllStackSizes");
        sellAllFindMaxSellPrice = config.getBoolean("sellAllFindMaxSellPrice");
        closeGuiAfterSellAll = config.getBoolean("closeGuiAfterSellAll");
        openBulkGuiImmediately = config.getBoolean("openBulkGuiImmediately");
        quickBuySell = config.getBoolean("quickBuySell");
        returnToShop = config.getBoolean("returnToShop", true);
        enforceDefaultStackSize = config.getBoolean("enforceDefaultStackSize");
        useDifferentMessagesForFreeItems = config.getBoolean("useDifferentMessagesForFreeItems");
        disableSudoShopPermissionCheck = config.getBoolean("disableSudoShopPermissionCheck");
        enableAmountSelectionFix = config.getBoolean("enableAmountSelectionFix");
        guiClickCooldown = config.getInt("guiClickCooldown");
        maxEnchantments = config.getInt("maxEnchantments", -1);
        limitEnchantmentLevelDiff = config.getBoolean("limitEnchantmentLevelDiff");

        defaultItemSettingsStripItemMeta = config.getBoolean("defaultItemSettingsStripItemMeta");
        defaultItemSettingsCompareMeta = config.getBoolean("defaultItemSettingsCompareMeta", true);
        defaultItemSettingsCompareModel = config.getBoolean("defaultItemSettingsCompareModel", true);
        defaultItemSettingsCompareDamage = config.getBoolean("defaultItemSettingsCompareDamage", true);
        defaultItemSettingsCompareNbt = config.getBoolean("defaultItemSettingsCompareNbt");

        logToConsole = config.getBoolean("logToConsole", true);
        logToFile = config.getBoolean("logToFile");
        logFormatBuy = config.getString("logFormatBuy", "");
        logFormatSell = config.getString("logFormatSell", "");
        logFormatSellAll = config.getString("logFormatSellAll", "");
        logFormatBuyPermission = config.getString("logFormatBuyPermission", "");
        logFormatBuyEnchantment = config.getString("logFormatBuyEnchantment", "");
        logFormatBuyCommand = config.getString("logFormatBuyCommand", "");

        // Cleared first so that elements removed from the file disappear on a reload.
        specialElements.clear();
        for (GuiSpecialElementType type : GuiSpecialElementType.values()) {
            // The path uses the lower-cased constant name, e.g. a constant FOO reads
            // specialElements.foo.item.
            String path = "specialElements." + type.name().toLowerCase() + ".item";
            if (config.isConfigurationSection(path)) {
                specialElements.put(type, new GuiSpecialElement(type, loadItem(config, path)));
            }
        }
    }

    public static GuiSpecialElement getGuiSpecialElement(GuiSpecialElementType type) {
        return specialElements.get(type);
    }

    /**
     * Rounds to two decimals, half-up, through BigDecimal.valueOf, which starts from the double's
     * shortest decimal string. So 2.345 gives 2.35 and 1.005 gives 1.01, whereas new
     * BigDecimal(1.005) holds the binary value just below 1.005 and would round down to 1.0.
     * Negatives round away from zero: -2.345 gives -2.35.
     */
    public static double parsePrice(double price) {
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The slot comes from buttons.<id>.slot and is 0 when absent; the three-argument GuiButton
     * constructor fixes the value at 1. Example: id goBack reads buttons.goBack.item and
     * buttons.goBack.slot.
     */
    private static GuiButton loadButton(FileConfiguration config, String id) {
        return new GuiButton(id, loadItem(config, "buttons." + id + ".item"), config.getInt("buttons." + id + ".slot"));
    }

    /**
     * Any ItemLoadException becomes air plus a warning naming the path, so one bad entry cannot
     * abort Settings.load; other exceptions still propagate.
     */
    private static ItemStack loadItem(FileConfiguration config, String path) {
        try {
            return ItemUtils.loadItemStackFromConfig(config, path);
        } catch (ItemLoadException ex) {
            ShopGuiPlugin.getInstance().warning("Error occurred when loading " + path + " (config.yml): " + ex.getMessage());
            return new ItemStack(Material.AIR);
        }
    }
}
