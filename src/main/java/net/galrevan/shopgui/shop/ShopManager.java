/*
 * Reads shop definitions from configuration sections into Shop objects, lays them out as paged
 * inventories for one player at a time, and runs the buy, sell, hand-sell, sell-all and
 * command-buy flows. Call load() first: both open methods refuse with a not-loaded message until
 * shopsLoaded is set, and that happens only after the main menu and every shop have loaded. The
 * shops map, keyed by section name, is the shared state: loadShops clears and refills it, and the
 * open, lookup and search methods read it. Each transaction fires a pre-event that can cancel it
 * or rewrite its amount and price, and then fires a post-event carrying the outcome, whether it
 * succeeded or failed.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.cache.permission.PermissionCache;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.economy.EconomyType;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.event.ShopsPostLoadEvent;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.gui.gui.ShopSelectionGui;
import net.galrevan.shopgui.inventory.ShopInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;
import net.galrevan.shopgui.sound.SoundAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.EnchantmentNames;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Loads the main menu and the shops, opens them for players and carries out buys and sells.
 */
public class ShopManager {

    /**
     * Keys are config section names exactly as written. openShopMenu(Player, String, ...) looks
     * them up with containsKey, so that lookup is case-sensitive. getShopById instead scans the
     * values and ignores case. loadShops clears the map before refilling it, so a reload drops
     * shops whose sections were removed.
     */
    public HashMap<String, Shop> shops = new HashMap<>();

    /**
     * Plugin instance. Every call to the player, sound, economy and shop-file managers goes
     * through it, as do the logger and warning output.
     */
    private ShopGuiPlugin main;
    /**
     * Created once in the constructor and reused. loadMainMenu reloads its content in place
     * instead of replacing the object.
     */
    private MainMenu mainMenu;
    /**
     * Gate checked by both open methods. load() sets it after loading, and nothing in this class
     * clears it again.
     */
    private boolean shopsLoaded = false;

    /**
     * Builds the manager without reading any configuration. The shops map stays empty and the gate
     * stays closed until load() runs.
     */
    public ShopManager(ShopGuiPlugin main) {
        this.main = main;
        this.mainMenu = new MainMenu();
    }

    public boolean areShopsLoaded() {
        return shopsLoaded;
    }

    /**
     * Delegates to the main menu. It can be called alone to refresh the menu without reloading the
     * shops.
     */
    public void loadMainMenu() {
        mainMenu.load();
    }

    /**
     * Returns what the main menu maps to this inventory slot. The lookup is done entirely by
     * MainMenu.
     */
    public MainMenuItem getMainMenuItemBySlot(int slot) {
        return mainMenu.getMainMenuItemBySlot(slot);
    }

    /**
     * Delegates to MainMenu, which reports the shop id bound to a main-menu slot.
     */
    public String getShopIdBySlot(int slot) {
        return mainMenu.getShopIdBySlot(slot);
    }

    /**
     * Builds the main menu inventory for this player. openMainMenu passes the result straight to
     * InventoryUtils.openInventory.
     */
    public Inventory getMainMenuInventory(Player player) {
        return mainMenu.getInventory(player);
    }


    /**
     * Full load sequence. The main menu loads before the shops, the gate opens only after both
     * finish, and ShopsPostLoadEvent fires last so its listeners see a populated shops map.
     */
    public void load() {
        loadMainMenu();
        loadShops();
        shopsLoaded = true;

        Bukkit.getPluginManager().callEvent(new ShopsPostLoadEvent());
    }

    /**
     * Opens the menu without granting access to every shop, so later shop opens still check
     * per-shop access.
     */
    public void openMainMenu(Player player) {
        openMainMenu(player, false);
    }

    /**
     * When allowAllShopsAccess is true, the flag is stored on the player data. openShopMenu then
     * skips the per-shop access check for shops opened from this menu.
     */
    public void openMainMenu(Player player, boolean allowAllShopsAccess) {
        if(!shopsLoaded) {
            player.sendMessage(Lang.MSG_NOTLOADED.toMsg());
            return;
        }

        // Player data is delivered through a callback. Sound, flag setting and opening all run
        // inside onSuccess, and onFailure only sends the generic error message.
        main.getPlayerManager().handlePlayerData(player, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData playerData) {
                main.getSoundManager().playSound(player, SoundAction.MAIN_MENU_OPEN);

                // The flag must be stored before the GUI opens, because the shop-open path reads
                // it from the same PlayerData when a shop is picked from this menu.
                playerData.setAllowAllShopsAccessFromCurrentGui(allowAllShopsAccess);
                ShopSelectionGui gui = new ShopSelectionGui(player, playerData, OpenGui.MenuType.MAIN, null);
                InventoryUtils.openInventory(player, playerData, getMainMenuInventory(player), gui);
            }

            @Override
            public void onFailure(PlayerData playerData) {
                player.sendMessage(Lang.MSG_ERROR.toMsg());
            }
        });
    }

    /**
     * Rebuilds the shops map from every section the shop file manager returns. It logs a count per
     * shop and then a total. Item counts are ShopItem entries, which loadShopItems creates once
     * per slot. Two shops of 3 and 4 entries log "2 shops with total of 7 items", even if one
     * configured item sits in three slots.
     */
    public void loadShops() {
        shops.clear();

        int totalShops = 0;
        int totalItems = 0;

        for(ConfigurationSection shopSection : main.getShopFileManager().getShopsConfigs()) {
            String shopId = shopSection.getName();

            Shop shop = loadShop(shopId, shopSection);
            // put replaces any earlier shop with the same section name, so the last one read wins.
            shops.put(shopId, shop);
            totalShops++;
            totalItems += shop.getShopItems().size();

            main.getLogger().info("Loaded shop '" + shopId + "' with " + shop.getShopItems().size() + " items.");
        }

        main.getLogger().info("Loaded " + totalShops + " shops with total of " + totalItems + " items.");
    }

    private Shop loadShop(String shopId, ConfigurationSection section) {
        // Set by exactly one of the three branches below, so it is always 9, 18, 27, 36, 45 or 54
        // afterwards.
        int size;
        // A missing or zero size gives the full 54-slot layout. Any value that is not a multiple
        // of 9 from 9 to 54 also falls back to 54.
        if(section.getInt("size") == 0) {
            size = 54;
        } else {
            // Three ways a size falls back to 54 with a warning. 20 fails the multiple-of-9 test
            // (20 % 9 = 2). 63 passes that test but is above 54. -9 also passes, because -9 % 9 is
            // 0, but it is below 9. A size of 27 is kept.
            if(section.getInt("size") % 9 != 0 || section.getInt("size") < 9 || section.getInt("size") > 54) {
                main.warning("Invalid shop size set for shop '" + shopId + "'. Valid values are 9, 18, 27, 36, 45 and 54. Using default size 54.");
                size = 54;
            } else {
                size = section.getInt("size");
            }
        }

        // Optional titles per page. Each key is parsed with Integer.valueOf, so keys must be page
        // numbers such as "2". Colour codes are converted at load time, not when the inventory is
        // built.
        Map<Integer, String> namePerPage = new HashMap<>();
        if(section.isConfigurationSection("namePerPage")) {
            for(String key : section.getConfigurationSection("namePerPage").getKeys(false)) {
                namePerPage.put(Integer.valueOf(key), ChatUtils.fixColors(section.getConfigurationSection("namePerPage").getString(key)));
            }
        }

        // Stays null when "economy" is absent. It also stays null after a warning when the value
        // does not match a constant name exactly, since Enum.valueOf is case-sensitive and the
        // value is not upper-cased here as the item type is.
        EconomyType economyType = null;
        if(section.isSet("economy")) {
            try {
                economyType = EconomyType.valueOf(section.getString("economy"));
            } catch(IllegalArgumentException ex) {
                main.warning("Invalid economy provider specified for shop '" + shopId + "'. Valid values are " + ChatUtils.getValuesList(EconomyType.class) + ".");
            }
        }

        // AIR by default, so empty slots look empty. If loading a configured fill item fails, the
        // exception is swallowed and AIR is kept.
        ItemStack fillItem = new ItemStack(Material.AIR, 1);
        if(section.isConfigurationSection("fillItem")) {
            try {
                fillItem = ItemUtils.loadItemStackFromConfig(section, "fillItem");
            } catch (ItemLoadException ex) {}
        }

        // A fresh GuiClickActions is passed to the shop either way. It is filled only when a
        // clickActions section exists.
        GuiClickActions clickActions = new GuiClickActions();
        if(section.isConfigurationSection("clickActions")) {
            clickActions.load(section.getConfigurationSection("clickActions"), false);
        }

        // At most one list is filled. A whitelist makes any blacklist be ignored. Names are
        // lower-cased here because openShopMenu compares them with the player's lower-cased world
        // name, so "World_Nether" and "world_nether" match.
        List<String> worldsWhitelist = new ArrayList<>();
        List<String> worldsBlacklist = new ArrayList<>();
        if(section.isList("worldsWhitelist")) {
            section.getStringList("worldsWhitelist").forEach(world -> worldsWhitelist.add(world.toLowerCase()));
        } else if(section.isList("worldsBlacklist")) {
            section.getStringList("worldsBlacklist").forEach(world -> worldsBlacklist.add(world.toLowerCase()));
        }

        // Built before its items, because every ShopItem takes a reference to its shop.
        Shop shop = new Shop(shopId, ChatUtils.fixColors(section.getString("name")), namePerPage, size, economyType, fillItem, clickActions, worldsWhitelist, worldsBlacklist);
        shop.setDenyDirectAccess(section.getBoolean("denyDirectAccess", false));
        shop.setEnablePerItemPermissions(section.getBoolean("enablePerItemPermissions", false));
        // The three GUI toggles fall back to the global Settings values, so a shop only needs
        // these keys to differ from the server-wide default.
        shop.setEnableBuyGUI(section.getBoolean("enableBuyGUI", Settings.enableBuyGUI));
        shop.setEnableSellGUI(section.getBoolean("enableSellGUI", Settings.enableSellGUI));
        shop.setEnableSellGUISellAll(section.getBoolean("enableSellGUISellAll", Settings.enableSellGUISellAll));

        // The items list is built completely and then set once. The shop's list only ever holds
        // items that passed every check.
        List<ShopItem> shopItems = loadShopItems(shop, section);
        shop.setShopItems(shopItems);

        // setButtonGoBack is called only when this section exists. If the item fails to load or
        // comes back null, a clone of the global button's stack is used, so a per-shop change
        // never alters the shared Settings stack.
        if(section.isConfigurationSection("buttons.goBack")) {
            ItemStack buttonItem;
            try {
                buttonItem = ItemUtils.loadItemStackFromConfig(section, "buttons.goBack.item");
            } catch (ItemLoadException ex) {
                buttonItem = Settings.buttonGoBack.getItemStack().clone();
            }
            if (buttonItem == null) {
                buttonItem = Settings.buttonGoBack.getItemStack().clone();
            }

            // get(...) == null tests whether the key is present at all. getInt would return 0 for
            // a missing key, and 0 is itself a valid slot.
            int itemSlot = section.get("buttons.goBack.slot") == null ? Settings.buttonGoBack.getSlot() : section.getInt("buttons.goBack.slot");
            shop.setButtonGoBack(new GuiButton("goBack", buttonItem, itemSlot));
        }

        // Same pattern as goBack: item fallback to a clone of the global button, and the slot
        // taken from Settings only when the key is absent.
        if(section.isConfigurationSection("buttons.previousPage")) {
            ItemStack buttonItem;
            try {
                buttonItem = ItemUtils.loadItemStackFromConfig(section, "buttons.previousPage.item");
            } catch (ItemLoadException ex) {
                buttonItem = Settings.buttonPreviousPage.getItemStack().clone();
            }
            if (buttonItem == null) {
                buttonItem = Settings.buttonPreviousPage.getItemStack().clone();
            }

            int itemSlot = section.get("buttons.previousPage.slot") == null ? Settings.buttonPreviousPage.getSlot() : section.getInt("buttons.previousPage.slot");
            shop.setButtonPreviousPage(new GuiButton("previousPage", buttonItem, itemSlot));
        }

        // Same pattern again, for the next-page button.
        if(section.isConfigurationSection("buttons.nextPage")) {
            ItemStack buttonItem;
            try {
                buttonItem = ItemUtils.loadItemStackFromConfig(section, "buttons.nextPage.item");
            } catch (ItemLoadException ex) {
                buttonItem = Settings.buttonNextPage.getItemStack().clone();
            }
            if (buttonItem == null) {
                buttonItem = Settings.buttonNextPage.getItemStack().clone();
            }

            int itemSlot = section.get("buttons.nextPage.slot") == null ? Settings.buttonNextPage.getSlot() : section.getInt("buttons.nextPage.slot");
            shop.setButtonNextPage(new GuiButton("nextPage", buttonItem, itemSlot));
        }

        return shop;
    }

    /**
     * For each key under "items" the steps are: parse the type, load the stack (not for SPECIAL),
     * resolve the page and slots, build a template ShopItem, and apply type-specific settings.
     * Then optional placeholder, messages, permissions and command lists are added, and the
     * template is copied once per slot. Any step that fails logs a warning and uses continue, so
     * that item is left out and loading goes on with the next key.
     */
    private List<ShopItem> loadShopItems(Shop shop, ConfigurationSection section) {
        List<ShopItem> shopItems = new ArrayList<>();

        ConfigurationSection itemsConfigSection = section.getConfigurationSection("items");
        for(String itemKey : itemsConfigSection.getKeys(false)) {
            ItemType itemType;
            try {
                // Upper-casing lets "item" or "Item" match ITEM. A missing type gives null, and
                // the NullPointerException from toUpperCase is caught together with unknown names.
                itemType = ItemType.valueOf(itemsConfigSection.getString(itemKey + ".type").toUpperCase());
            } catch (NullPointerException | IllegalArgumentException ex) {
                main.warning("Invalid or missing item type specified for item " + shop.getId() + " > " + itemKey + ", item not loaded. Valid values are " + ChatUtils.getValuesList(ItemType.class));
                continue;
            }

            // SPECIAL entries carry no stack of their own. Their displayed stack comes from the
            // special element further down, so itemStack stays null for them.
            ItemStack itemStack = null;
            if(itemType != ItemType.SPECIAL) {
                try {
                    itemStack = ItemUtils.loadItemStackFromConfig(itemsConfigSection, itemKey + ".item");
                } catch (ItemLoadException ex) {
                    main.warning("Error occurred when loading " + shop.getId() + " > " + itemKey + ", item not loaded: " + ex.getMessage());
                    continue;
                }
            }

            // Page defaults to 1. openShopMenu creates an inventory page only for page numbers
            // that have at least one item.
            int page = itemsConfigSection.getInt(itemKey + ".page", 1);
            List<Integer> slots = new ArrayList<>();
            // A "slots" list takes priority over a single "slot". List entries are read as strings
            // and parsed one by one, and non-numeric entries are dropped silently. [10, "x", 12]
            // yields slots 10 and 12.
            if(itemsConfigSection.isList(itemKey + ".slots")) {
                for(String itemSlot : itemsConfigSection.getStringList(itemKey + ".slots")) {
                    try {
                        slots.add(Integer.parseInt(itemSlot));
                    } catch (NumberFormatException ex) {}
                }
            } else if(itemsConfigSection.isInt(itemKey + ".slot")) {
                slots.add(itemsConfigSection.getInt(itemKey + ".slot"));
            }

            // Reached when neither key is set, or when every list entry failed to parse.
            if(slots.isEmpty()) {
                main.warning("No slot specified for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                continue;
            }

            // unstack makes handleItemBuy require one empty inventory slot per unit bought.
            // stacked makes it cap stacks by amount, the item's max stack size and 64.
            boolean unstack = itemsConfigSection.getBoolean(itemKey + ".unstack", false);
            boolean stacked = itemsConfigSection.getBoolean(itemKey + ".stacked", false);

            ShopItem shopItem;
            // SPECIAL and DUMMY use the short constructor without prices or page. Their page and
            // item are set in the switch below.
            if(itemType == ItemType.SPECIAL || itemType == ItemType.DUMMY) {
                shopItem = new ShopItem(shop, itemKey, itemType);
            } else {
                // A missing price reads as -1. addShopLore treats any negative price as not
                // buyable or not sellable. The amount is the configured stack's amount, e.g. 16
                // when the item section says 16.
                double buyPrice = itemsConfigSection.getDouble(itemKey + ".buyPrice", -1);
                double sellPrice = itemsConfigSection.getDouble(itemKey + ".sellPrice", -1);
                int amount = itemStack.getAmount();
                shopItem = new ShopItem(shop, itemKey, itemType, itemStack, unstack, stacked, page, buyPrice, sellPrice, amount);
            }

            switch(itemType) {
                case ITEM:
                    // Per-item overrides of the global item settings. These flags are later passed
                    // to every inventory match in the buy and sell methods.
                    shopItem.setStripMeta(itemsConfigSection.getBoolean(itemKey + ".stripItemMeta", Settings.defaultItemSettingsStripItemMeta));
                    shopItem.setCompareMeta(itemsConfigSection.getBoolean(itemKey + ".compareMeta", Settings.defaultItemSettingsCompareMeta));
                    shopItem.setCompareModel(itemsConfigSection.getBoolean(itemKey + ".compareModel", Settings.defaultItemSettingsCompareModel));
                    shopItem.setCompareDamage(itemsConfigSection.getBoolean(itemKey + ".compareDamage", Settings.defaultItemSettingsCompareDamage));
                    shopItem.setCompareNbt(itemsConfigSection.getBoolean(itemKey + ".compareNbt", Settings.defaultItemSettingsCompareNbt));
                    // Only a positive maxStackSize sets a cap. 0, a missing key and negative
                    // values all store -1.
                    shopItem.setItemStackSizeCappedAt(itemsConfigSection.getInt(itemKey + ".maxStackSize") > 0 ? itemsConfigSection.getInt(itemKey + ".maxStackSize") : -1);
                    break;
                case PERMISSION:
                    // Permission items are skipped entirely when the plugin reports permissions
                    // disabled.
                    if(!main.enablePermissions()) {
                        main.warning("Permissions are not enabled, item " + shop.getId() + " > " + itemKey + " not loaded.");
                        continue;
                    }

                    // Three accepted shapes: one "permission" string, a "permissions" string list,
                    // or a "permissions" section whose entries each hold a "permission" and an
                    // optional "world". Only the section shape can carry a world. The other two
                    // pass null.
                    List<ShopItemPermission> permissions = new ArrayList<>();
                    if(itemsConfigSection.isString(itemKey + ".permission")) {
                        permissions.add(new ShopItemPermission(itemsConfigSection.getString(itemKey + ".permission"), null));
                    } else if(itemsConfigSection.isList(itemKey + ".permissions")) {
                        for(String permissionKey : itemsConfigSection.getStringList(itemKey + ".permissions")) {
                            permissions.add(new ShopItemPermission(permissionKey, null));
                        }
                    } else if(itemsConfigSection.isConfigurationSection(itemKey + ".permissions")) {
                        ConfigurationSection permissionsSection = itemsConfigSection.getConfigurationSection(itemKey + ".permissions");
                        for(String permissionKey : permissionsSection.getKeys(false)) {
                            String permissionString = permissionsSection.getString(permissionKey + ".permission");
                            if(permissionString == null) {
                                main.warning("Missing permissions for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                                continue;
                            }

                            // Null when the entry has no "world" key.
                            String world = permissionsSection.getString(permissionKey + ".world");
                            permissions.add(new ShopItemPermission(permissionString, world));
                        }
                    } else {
                        main.warning("Missing permissions for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }

                    shopItem.setPermissions(permissions);
                    // A missing "force" reads as false.
                    shopItem.setForce(itemsConfigSection.getBoolean(itemKey + ".force"));
                    break;
                case ENCHANTMENT:
                    Enchantment enchantment;
                    int enchantmentLevel;
                    int enchantmentStackSizeLimit;
                    try {
                        // The catch covers failures in the name lookup, such as a missing name.
                        // getInt does not throw for missing keys, so a missing level or limit
                        // becomes 0.
                        enchantment = EnchantmentNames.getEnchantment(itemsConfigSection.getString(itemKey + ".enchantment"));
                        enchantmentLevel = itemsConfigSection.getInt(itemKey + ".enchantmentLevel");
                        enchantmentStackSizeLimit = itemsConfigSection.getInt(itemKey + ".enchantmentStackSizeLimit");
                    } catch (NullPointerException | IllegalArgumentException ex) {
                        main.warning("Missing or invalid enchantment type/level for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }

                    // A lookup that returns null for an unknown name is handled here instead of by
                    // the catch above.
                    if(enchantment == null) {
                        main.warning("Missing or invalid enchantment type/level for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }

                    shopItem.setEnchantment(enchantment);
                    shopItem.setEnchantmentLevel(enchantmentLevel);
                    shopItem.setEnchantmentStackSizeLimit(enchantmentStackSizeLimit);
                    break;
                case COMMAND:
                    // A missing list reads as an empty one, which would charge for nothing.
                    List<String> commands = itemsConfigSection.getStringList(itemKey + ".commands");
                    if(commands.isEmpty()) {
                        main.warning("Missing commands for item " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }

                    shopItem.setCommands(commands);
                    // Both booleans default to false when absent.
                    shopItem.setRunSingleCommand(itemsConfigSection.getBoolean(itemKey + ".runSingleCommand"));
                    shopItem.setRunCommandsAsBuyer(itemsConfigSection.getBoolean(itemKey + ".runAsBuyer"));
                    // Without commandsLimit, the limit is the configured stack amount. An item
                    // stack of 5 with no commandsLimit gives a limit of 5.
                    shopItem.setCommandsLimit(itemsConfigSection.getInt(itemKey + ".commandsLimit", itemStack.getAmount()));
                    break;
                case SPECIAL:
                    GuiSpecialElementType specialElementType;
                    try {
                        // The name is upper-cased before matching, like the item type. A missing
                        // value is caught as a NullPointerException.
                        specialElementType = GuiSpecialElementType.valueOf(itemsConfigSection.getString(itemKey + ".special").toUpperCase());
                    } catch (NullPointerException | IllegalArgumentException ex) {
                        main.warning("Invalid special item type specified for " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }
                    // An element type with no definition in Settings counts as invalid, with the
                    // same warning as an unknown name.
                    GuiSpecialElement specialElement = Settings.getGuiSpecialElement(specialElementType);
                    if(specialElement == null) {
                        main.warning("Invalid special item type specified for " + shop.getId() + " > " + itemKey + ", item not loaded.");
                        continue;
                    }
                    shopItem.setSpecialElement(specialElement);
                    // The element's own stack becomes the item, so the placeholder logic below has
                    // a non-null stack to clone for SPECIAL entries.
                    shopItem.setItem(specialElement.getItemStack());
                    shopItem.setPage(page);
                    break;
                case DUMMY:
                    // DUMMY keeps the stack loaded above but has no prices. The page goes in
                    // through setPage because the short constructor did not take it.
                    shopItem.setItem(itemStack);
                    shopItem.setPage(page);
                    break;
            }

            // The placeholder is the stack shown in the GUI. openShopMenu clones it and adds lore,
            // while transactions clone getItem(). If a configured placeholder fails to load, or
            // none is set, a clone of the item is used, so the two stacks stay separate objects.
            ItemStack placeholderItemStack = null;
            if(itemsConfigSection.isConfigurationSection(itemKey + ".placeholder")) {
                try {
                    placeholderItemStack = ItemUtils.loadItemStackFromConfig(itemsConfigSection, itemKey + ".placeholder");
                } catch (ItemLoadException ex) {
                    placeholderItemStack = shopItem.getItem().clone();
                }
            } else {
                placeholderItemStack = shopItem.getItem().clone();
            }
            shopItem.setPlaceholder(placeholderItemStack);

            // Set only when the value is a string. The transaction methods use a custom message
            // whenever it is non-empty, and otherwise fall back to the Lang messages.
            if(itemsConfigSection.isString(itemKey + ".messageBuy")) {
                shopItem.setMessageBuy(itemsConfigSection.getString(itemKey + ".messageBuy"));
            }
            if(itemsConfigSection.isString(itemKey + ".messageSell")) {
                shopItem.setMessageSell(itemsConfigSection.getString(itemKey + ".messageSell"));
            }
            if(itemsConfigSection.isString(itemKey + ".messageSellAll")) {
                shopItem.setMessageSellAll(itemsConfigSection.getString(itemKey + ".messageSellAll"));
            }

            // Stored only when given as a list. A single string here is ignored.
            if(itemsConfigSection.isList(itemKey + ".requiredPermissions")) {
                shopItem.setRequiredPermissions(itemsConfigSection.getStringList(itemKey + ".requiredPermissions"));
            }

            // Player-run click commands. They are only stored here and are not dispatched by this
            // class.
            if(itemsConfigSection.isList(itemKey + ".commandsOnClick")) {
                shopItem.setCommandsOnClick(itemsConfigSection.getStringList(itemKey + ".commandsOnClick"));
            }
            // Run by handleItemBuy as the buyer, after the console variants, with %PLAYER% and
            // %AMOUNT% filled in.
            if(itemsConfigSection.isList(itemKey + ".commandsOnBuy")) {
                shopItem.setCommandsOnBuy(itemsConfigSection.getStringList(itemKey + ".commandsOnBuy"));
            }
            // Run as the player by handleItemSell, handleItemSellHand and handleItemSellAll, after
            // the console variants.
            if(itemsConfigSection.isList(itemKey + ".commandsOnSell")) {
                shopItem.setCommandsOnSell(itemsConfigSection.getStringList(itemKey + ".commandsOnSell"));
            }

            // Console-run variants of the click, buy and sell lists. The buy and sell ones are
            // dispatched with Bukkit's console sender.
            if(itemsConfigSection.isList(itemKey + ".commandsOnClickConsole")) {
                shopItem.setCommandsOnClickConsole(itemsConfigSection.getStringList(itemKey + ".commandsOnClickConsole"));
            }
            if(itemsConfigSection.isList(itemKey + ".commandsOnBuyConsole")) {
                shopItem.setCommandsOnBuyConsole(itemsConfigSection.getStringList(itemKey + ".commandsOnBuyConsole"));
            }
            if(itemsConfigSection.isList(itemKey + ".commandsOnSellConsole")) {
                shopItem.setCommandsOnSellConsole(itemsConfigSection.getStringList(itemKey + ".commandsOnSellConsole"));
            }

            // Each slot gets its own copy made with the copy constructor, so setSlot on one copy
            // does not move the others. Slots [10, 11] produce two entries that differ only in
            // slot.
            for(int slot : slots) {
                ShopItem slotShopItem = new ShopItem(shopItem);
                slotShopItem.setSlot(slot);
                shopItems.add(slotShopItem);
            }
        }

        return shopItems;
    }

    /**
     * Linear, case-insensitive scan, returning null when nothing matches. If two section names
     * differ only in case, the one found first in HashMap iteration order is returned.
     */
    public Shop getShopById(String id) {
        for(Shop shop : shops.values()) {
            if(shop.getId().equalsIgnoreCase(id)) {
                return shop;
            }
        }

        return null;
    }

    /**
     * Chooses a lore template by item type and works on a copy, so the Settings lists never
     * change. It removes price lines that the settings hide, substitutes %buy% and %sell%, handles
     * %owned% for permission items, and appends the result after any lore the stack already has.
     */
    private void addShopLore(ItemStack itemStack, Player player, Shop shop, ShopItem shopItem, double buyPrice, double sellPrice) {
        ItemType itemType = shopItem.getType();
        ItemMeta itemMeta = itemStack.getItemMeta();

        List<String> itemLore = null;
        switch(itemType) {
            case ITEM:
                itemLore = new ArrayList<>(Settings.shopItemLoreFormatItem);
                break;
            case PERMISSION:
                itemLore = new ArrayList<>(Settings.shopItemLoreFormatPermission);
                break;
            case ENCHANTMENT:
                itemLore = new ArrayList<>(Settings.shopItemLoreFormatEnchantment);
                break;
            case COMMAND:
                itemLore = new ArrayList<>(Settings.shopItemLoreFormatCommand);
                break;
        }

        // SPECIAL and DUMMY have no template, so their stacks are returned without shop lore.
        if(itemLore == null) {
            return;
        }

        // Any negative price shows the configured placeholder text instead of a formatted amount.
        // -1 therefore never appears in the lore as a currency value.
        String buyPriceStr = buyPrice < 0 ? Settings.buyPriceForUnsellablePlaceholder : ChatUtils.formatCurrencyString(shop, buyPrice);
        String sellPriceStr = sellPrice < 0 ? Settings.sellPriceForUnsellablePlaceholder : ChatUtils.formatCurrencyString(shop, sellPrice);

        ListIterator<String> iterator = itemLore.listIterator();
        while(iterator.hasNext()) {
            String line = iterator.next();

            // Tokens are matched on the lower-cased line, so "%BUY%" is removed too. The continue
            // is needed: the sell check below must not call iterator.remove again on a line
            // already removed, which would throw IllegalStateException.
            if(Settings.hideBuyPriceForUnbuyable && buyPrice < 0) {
                if(line.toLowerCase().contains("%buy%")) {
                    iterator.remove();
                    continue;
                }
            }

            if(Settings.hideSellPriceForUnsellable && sellPrice < 0) {
                // Besides %sell%, this also removes lines that mention selling everything in any
                // of the listed spellings. "Sell all: %sellall%" is dropped when the item has no
                // sell price.
                if(line.toLowerCase().contains("%sell%") || line.toLowerCase().contains("%sellall%") || line.toLowerCase().contains("sell-all") || line.toLowerCase().contains("sell all") || line.toLowerCase().contains("sellall")) {
                    iterator.remove();
                }
            }
        }

        for(int i = 0; i < itemLore.size(); i++) {
            // Substitution is case-sensitive and runs only on lines that survived removal. Colours
            // are fixed afterwards, so colour codes inside the price strings are converted too.
            String modifiedLine = itemLore.get(i).replace("%buy%", buyPriceStr).replace("%sell%", sellPriceStr);
            itemLore.set(i, ChatUtils.fixColors(modifiedLine));
        }

        if(itemType == ItemType.PERMISSION) {
            // Owned means the player holds at least one of the item's permissions, checked through
            // ShopItemPermission.has. The loop stops at the first match.
            boolean permissionNotOwned = true;
            for(ShopItemPermission itemPermission : shopItem.getPermissions()) {
                if(itemPermission.has(player)) {
                    permissionNotOwned = false;
                    break;
                }
            }

            if(permissionNotOwned) {
                if(!Lang.SHOP_PERMISSION_NOTOWNED.toString().isEmpty()) {
                    for (int i = 0; i < itemLore.size(); i++) {
                        itemLore.set(i, itemLore.get(i).replace("%owned%", Lang.SHOP_PERMISSION_NOTOWNED.toString()));
                    }
                }
            } else {
                ListIterator<String> lit = itemLore.listIterator();
                while(lit.hasNext()) {
                    String line = lit.next();
                    if(line.toLowerCase().contains("%owned%")) {
                        // When the already-owned text is empty, the whole line carrying %owned% is
                        // removed instead of leaving a blank gap. Otherwise only the token is
                        // replaced.
                        if(Lang.SHOP_PERMISSION_ALREADYOWNED.toString().isEmpty()) {
                            lit.remove();
                        } else {
                            lit.set(line.replace("%owned%", Lang.SHOP_PERMISSION_ALREADYOWNED.toString()));
                        }
                    }
                }
            }
        }

        // Shop lines go below the lore the stack already has, so configured descriptions stay on
        // top.
        if(itemMeta.hasLore()) {
            List<String> existingItemLore = itemMeta.getLore();
            existingItemLore.addAll(itemLore);
            itemMeta.setLore(existingItemLore);
        } else {
            itemMeta.setLore(itemLore);
        }
        // getItemMeta returns a copy, so the changed lore only reaches the stack once the meta is
        // written back.
        itemStack.setItemMeta(itemMeta);

    }

    /**
     * Opens page 1 by exact shop key.
     */
    public void openShopMenu(Player player, String shopId, boolean directAccess) {
        openShopMenu(player, shopId, 1, directAccess);
    }

    /**
     * Unknown ids produce the invalid-shop message with the id inserted. Matching is exact and
     * case-sensitive on the map key.
     */
    public void openShopMenu(Player player, String shopId, int page, boolean directAccess) {
        if(!shops.containsKey(shopId)) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_INVALIDSHOP.toString().replace("%shop%", shopId));
            return;
        }
        Shop shop = shops.get(shopId);
        openShopMenu(player, shop, page, directAccess);
    }

    /**
     * Same as the page form, opening page 1.
     */
    public void openShopMenu(Player player, Shop shop, boolean directAccess) {
        openShopMenu(player, shop, 1, directAccess);
    }

    /**
     * Checks run in this order, and the first failure returns with a message: shops loaded, direct
     * access allowed, player data loaded, shop access, world restriction. The method then builds
     * one inventory per used page, places lore-decorated placeholders and special elements, adds
     * navigation buttons, fills the gaps, and opens the page given by goBackToPage.
     */
    public void openShopMenu(Player player, Shop shop, int goBackToPage, boolean directAccess) {
        if(!shopsLoaded) {
            player.sendMessage(Lang.MSG_NOTLOADED.toMsg());
            return;
        }

        if(directAccess && shop.isDenyDirectAccess()) {
            // The page token in the shop name is replaced with "1" in this message, whatever page
            // was asked for.
            player.sendMessage(Lang.PREFIX + Lang.MSG_NODIRECTACCESSTOSHOP.toString().replace("%shop%", shop.getName(goBackToPage).replace("%page%", "1")));
            return;
        }

        PlayerData playerData;
        try {
            playerData = main.getPlayerManager().getPlayerData(player);
        } catch (PlayerDataNotLoadedException e) {
            e.printStackTrace();
            player.sendMessage(Lang.MSG_ERROR.toMsg());
            return;
        }

        // The access check runs only when no all-access flag was stored for the current GUI. It
        // always runs for direct access. For access from the menu it runs unless
        // disableSudoShopPermissionCheck is set. Example: flag false, directAccess false, setting
        // true skips the check entirely.
        if(!playerData.isAllowAllShopsAccessFromCurrentGui() && (directAccess || !Settings.disableSudoShopPermissionCheck) && !shop.hasAccess(player)) {
            player.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESSTOSHOP.toString().replace("%shop%", shop.getName(goBackToPage).replace("%page%", "1")));
            return;
        }

        // Players with the bypass permission ignore both world lists. A non-empty whitelist is
        // checked instead of the blacklist, and both failures send the same world message.
        if(!PermissionCache.hasPermission(player, "shopguiplus.bypassworld")) {
            if (!shop.getWorldsWhitelist().isEmpty()) {
                if (!shop.getWorldsWhitelist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            } else if (!shop.getWorldsBlacklist().isEmpty()) {
                if (shop.getWorldsBlacklist().contains(player.getWorld().getName().toLowerCase())) {
                    player.sendMessage(Lang.MSG_WORLDBLACKLISTED.toMsg().replace("%shop%", shop.getName()));
                    return;
                }
            }
        }

        // Pages are created lazily, the first time an item on that page is seen. Page numbers with
        // no items get no inventory.
        HashMap<Integer, Inventory> shopInventories = new HashMap<>();

        for(ShopItem shopItem : shop.getShopItems()) {
            int shopItemPage = shopItem.getPage();
            int shopItemSlot = shopItem.getSlot();

            if(!shopInventories.containsKey(shopItemPage)) {
                Inventory shopInventory = getShopInventory(shop, shopItemPage);
                shopInventories.put(shopItemPage, shopInventory);
            }

            // The stored placeholder is cloned so that lore added for this player does not pile up
            // on it across openings.
            ItemStack shopItemStack = shopItem.getPlaceholder().clone();
            if(shopItem.getType() == ItemType.SPECIAL) {
                GuiSpecialElement specialElement = shopItem.getSpecialElement();
                // Special elements place themselves. Only BALANCE gets a value here, the player's
                // current balance from the shop's economy provider, formatted with the shop's
                // currency. Other types are placed unchanged, and continue skips the price lore.
                specialElement.setSlot(shopItemSlot);

                switch (specialElement.getType()) {
                    case BALANCE:
                        specialElement.replacePlaceholder("%balance%",
                                ChatUtils.formatCurrencyString(shop, shop.getEconomyProvider().getBalance(player)));
                        break;
                }

                specialElement.setInInventory(shopInventories.get(shopItemPage));
                continue;
            }

            // Prices are read per player, so the lore can differ between viewers of the same shop.
            double buyPrice = shopItem.getBuyPrice(player);
            double sellPrice = shopItem.getSellPrice(player);
            addShopLore(shopItemStack, player, shop, shopItem, buyPrice, sellPrice);

            // An out-of-range slot, such as 30 in a 27-slot shop, makes setItem throw. The item is
            // then reported and skipped while the rest of the page is still built.
            try {
                Inventory inventory = shopInventories.get(shopItemPage);
                inventory.setItem(shopItemSlot, shopItemStack);
            } catch(ArrayIndexOutOfBoundsException ex) {
                main.warning("Slot number is bigger than the size of the inventory! (shop > " + shop.getId() + " > " + shopItem.getId() + ")");
            }
        }

        // A shop with no placeable items still opens as a single empty page 1.
        if (shopInventories.isEmpty()) {
            Inventory shopInventory = getShopInventory(shop, 1);
            shopInventories.put(1, shopInventory);
        }

        // goBack goes on every page. Previous and next appear only when the neighbouring page
        // number exists. With pages 1, 2 and 3, page 1 gets next, page 2 gets both and page 3 gets
        // previous. With pages 1 and 3 only, neither links to the other.
        for(int shopPage : shopInventories.keySet()) {
            shop.getButtonGoBack().setInInventory(shopInventories.get(shopPage));

            if(shopInventories.containsKey(shopPage - 1)) {
                shop.getButtonPreviousPage().setInInventory(shopInventories.get(shopPage));
            }

            if(shopInventories.containsKey(shopPage + 1)) {
                shop.getButtonNextPage().setInInventory(shopInventories.get(shopPage));
            }
        }

        // Filling runs after the buttons are placed, so only slots still null or AIR receive the
        // fill item. Each slot gets its own clone.
        for(Inventory inventory : shopInventories.values()) {
            for(int i = 0; i < inventory.getContents().length; i++) {
                if(inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                    inventory.setItem(i, shop.getFillItem().clone());
                }
            }
        }

        main.getSoundManager().playSound(player, SoundAction.SHOP_OPEN);

        ShopGui shopGui = new ShopGui(player, playerData, OpenGui.MenuType.SHOP, shop, shopInventories, goBackToPage);
        // Opens the page whose number was passed in. The overloads without a page number pass 1.
        InventoryUtils.openInventory(player, playerData, shopInventories.get(goBackToPage), shopGui);
    }

    /**
     * Replaces %page% in the page's title. Servers older than 1.9 cannot show inventory titles
     * longer than 32 characters, so the title is cut to that length there. The holder creates an
     * inventory of the shop's size.
     */
    private Inventory getShopInventory(Shop shop, int page) {
        String inventoryTitle = shop.getName(page).replace("%page%", String.valueOf(page));

        if(!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9) && inventoryTitle.length() > 32) {
            inventoryTitle = inventoryTitle.substring(0, 32);
        }
        ShopInventoryHolder shopInventoryHolder = new ShopInventoryHolder(shop.getSize(), inventoryTitle);

        return shopInventoryHolder.getInventory();
    }

    /**
     * Kept for existing callers. The PlayerData argument is ignored and the call goes to the
     * three-argument form.
     */
    @Deprecated
    public ShopItem findShopItemByItemStack(Player player, PlayerData playerData, ItemStack itemStack, boolean checkStackSize) {
        return findShopItemByItemStack(player, itemStack, checkStackSize);
    }

    /**
     * Searches only shops the player can access. With sellAllFindMaxSellPrice off, the first match
     * in HashMap iteration order wins, which is not a fixed order. With it on, the match with the
     * highest player-specific sell price wins. Matches at 2.0 and 3.5 return the 3.5 one, and a
     * tie keeps the earlier match because the comparison is strict.
     */
    public ShopItem findShopItemByItemStack(Player player, ItemStack itemStack, boolean checkStackSize) {
        if(!Settings.sellAllFindMaxSellPrice) {
            for (Shop shop : shops.values()) {
                if (!shop.hasAccess(player)) {
                    continue;
                }

                ShopItem shopItem = shop.findShopItem(player, itemStack, checkStackSize);
                if (shopItem != null) {
                    return shopItem;
                }
            }

            return null;
        }

        ShopItem highestPriceShopItem = null;
        for(Shop shop : shops.values()) {
            if(!shop.hasAccess(player)) {
                continue;
            }

            ShopItem shopItem = shop.findShopItem(player, itemStack, checkStackSize);
            if(shopItem == null) {
                continue;
            }

            if(highestPriceShopItem == null || highestPriceShopItem.getSellPrice(player) < shopItem.getSellPrice(player)) {
                highestPriceShopItem = shopItem;
            }
        }

        return highestPriceShopItem;
    }

    /**
     * Same two modes without a player. No access check is made, and the player-independent
     * getSellPrice() is compared.
     */
    public ShopItem findShopItemByItemStack(ItemStack itemStack, boolean checkStackSize) {
        if(!Settings.sellAllFindMaxSellPrice) {
            for (Shop shop : shops.values()) {
                ShopItem shopItem = shop.findShopItem(itemStack, checkStackSize);
                if (shopItem != null) {
                    return shopItem;
                }
            }

            return null;
        }

        ShopItem highestPriceShopItem = null;
        for(Shop shop : shops.values()) {
            ShopItem shopItem = shop.findShopItem(itemStack, checkStackSize);
            if(shopItem == null) {
                continue;
            }

            if(highestPriceShopItem == null || highestPriceShopItem.getSellPrice() < shopItem.getSellPrice()) {
                highestPriceShopItem = shopItem;
            }
        }

        return highestPriceShopItem;
    }

    /**
     * Applies closeGui to every online player. Players whose top inventory is not one of their
     * shop pages keep it open.
     */
    public void closeAllGuis() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            closeGui(player);
        }
    }

    /**
     * Closes the player's view only when the top inventory matches, as judged by
     * InventoryUtils.compareInventories, a page of the shop GUI recorded in their player data. The
     * main menu and unrelated inventories are left open. Players whose data is not loaded are
     * ignored.
     */
    public void closeGui(Player p) {
        if (!main.getPlayerManager().isPlayerLoaded(p)) {
            return;
        }

        if (p.getOpenInventory().getTopInventory() != null) {
            Inventory inv = p.getOpenInventory().getTopInventory();
            main.getPlayerManager().handlePlayerData(p, new Callback<PlayerData>() {
                @Override
                public void onSuccess(PlayerData playerData) {
                    if (playerData.hasOpenGui() && playerData.getOpenGui().getType() == OpenGui.MenuType.SHOP) {
                        ShopGui openGui = (ShopGui) playerData.getOpenGui();
                        if (openGui.getShopInventory() != null) {
                            for (int page : openGui.getShopInventory().keySet()) {
                                Inventory shopInventory = openGui.getShopInventory().get(page);
                                if (InventoryUtils.compareInventories(inv, shopInventory)) {
                                    p.closeInventory();
                                    break;
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(PlayerData playerData) {

                }
            });
        }
    }

    /**
     * The price is computed for the requested amount before the pre-event, which may change both
     * values. After a cancel the result still carries the original amount and price. Otherwise the
     * order is: afford check, space check, withdraw, optional meta strip, give, log, sound,
     * message, then console and player commands.
     */
    public ShopTransactionResult handleItemBuy(Player buyer, ShopItem shopItem, int amount, boolean showMessage) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemToBuy = shopItem.getItem().clone();
        Shop shop = shopItem.getShop();

        double price = shopItem.getBuyPriceForAmount(buyer, amount);
        ShopPreTransactionEvent preEvent = new ShopPreTransactionEvent(ShopAction.BUY, shopItem, buyer, amount, price);
        Bukkit.getPluginManager().callEvent(preEvent);
        if(preEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preEvent.getPrice();
            amount = preEvent.getAmount();
            // The stack's amount is set only after the event, so the checks and the item given use
            // the possibly changed amount.
            itemToBuy.setAmount(amount);

            if(!shop.getEconomyProvider().has(buyer, price)) {
                resultType = ShopTransactionResultType.FAILURE_NO_MONEY;
                buyer.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTAFFORD.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemToBuy, buyer))
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
            } else {
                boolean canPlayerCarryItem = true;
                // In unstack mode every unit needs its own empty slot: buying 5 needs 5 free
                // slots, however well the item stacks.
                if(shopItem.isUnstack()) {
                    int requiredInventorySpace = amount;
                    if(InventoryUtils.countEmptyInventorySlots(buyer) < requiredInventorySpace) {
                        canPlayerCarryItem = false;
                    }
                } else {
                    int itemStackSizeLimit;
                    // Stacked: the cap is the smallest of amount, the item's max stack size and
                    // 64. Buying 100 of an item whose max is 16 gives stacks of 16. Otherwise the
                    // cap is the material's default when enforceDefaultStackSize is set, else the
                    // item's own max.
                    if(shopItem.isStacked()) {
                        itemStackSizeLimit = Math.min(amount, shopItem.getMaxStackSize());
                        itemStackSizeLimit = Math.min(itemStackSizeLimit, 64);
                    } else {
                        if(Settings.enforceDefaultStackSize) {
                            itemStackSizeLimit = itemToBuy.getMaxStackSize();
                        } else {
                            itemStackSizeLimit = shopItem.getMaxStackSize();
                        }
                    }

                    if (!InventoryUtils.canPlayerCarryItem(buyer, itemToBuy, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt(), itemStackSizeLimit)) {
                        canPlayerCarryItem = false;
                    }
                }

                if(!canPlayerCarryItem) {
                    resultType = ShopTransactionResultType.FAILURE_FULL_INVENTORY;
                    buyer.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_FULLINVENTORY.toString());
                } else {
                    // Money is taken only after both checks have passed, so a full inventory never
                    // costs anything.
                    shop.getEconomyProvider().withdraw(buyer, price);

                    // Spawners keep their meta even when stripping is enabled.
                    if(shopItem.isStripMeta() && !ItemUtils.isSpawner(itemToBuy)) {
                        itemToBuy = ItemUtils.stripItemMeta(itemToBuy);
                    }

                    if(shopItem.isUnstack()) {
                        // A stack limit of 1 puts every unit into a separate stack, matching the
                        // space counted for unstack mode above.
                        InventoryUtils.addItemToInventory(buyer, itemToBuy, 1);
                    } else {
                        // The same limit rule as the space check above, so what was checked is
                        // what gets added. itemToBuy already holds the post-event amount.
                        int itemStackSizeLimit;
                        if(shopItem.isStacked()) {
                            itemStackSizeLimit = Math.min(itemToBuy.getAmount(), shopItem.getMaxStackSize());
                            itemStackSizeLimit = Math.min(itemStackSizeLimit, 64);
                        } else {
                            if(Settings.enforceDefaultStackSize) {
                                itemStackSizeLimit = itemToBuy.getMaxStackSize();
                            } else {
                                itemStackSizeLimit = shopItem.getMaxStackSize();
                            }
                        }

                        InventoryUtils.addItemToInventory(buyer, itemToBuy, itemStackSizeLimit);
                    }

                    if(Settings.logToConsole || Settings.logToFile) {
                        main.log(Settings.logFormatBuy
                                .replace("%player%", buyer.getName())
                                .replace("%amount%", String.valueOf(amount))
                                .replace("%item%", ItemUtils.formatItemName(itemToBuy, buyer))
                                .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                                .replace("%shop%", shop.getId()));
                    }

                    // Forces a client resync after the inventory changed.
                    buyer.updateInventory();

                    main.getSoundManager().playSound(buyer, SoundAction.BUY_ITEM);

                    if(showMessage) {
                        String boughtMessage;
                        if(!shopItem.getMessageBuy().isEmpty()) {
                            boughtMessage = ChatUtils.fixColors(shopItem.getMessageBuy());
                        } else {
                            // The free-item message needs an exact price of 0 and is used only
                            // when no custom buy message is set.
                            if(Settings.useDifferentMessagesForFreeItems && price == 0) {
                                boughtMessage = Lang.MSG_ITEM_BOUGHTFREE.toString();
                            } else {
                                boughtMessage = Lang.MSG_ITEM_BOUGHT.toString();
                            }
                        }
                        buyer.sendMessage(Lang.PREFIX + boughtMessage.replace("%amount%", String.valueOf(amount))
                                .replace("%item%", ItemUtils.formatItemName(itemToBuy, buyer))
                                .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                    }

                    // %PLAYER% and %AMOUNT% are replaced case-sensitively. Console commands run
                    // before the buyer's own.
                    for (String command : shopItem.getCommandsOnBuyConsole()) {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", buyer.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                    }
                    for(String command : shopItem.getCommandsOnBuy()) {
                        Bukkit.dispatchCommand(buyer, command.replace("%PLAYER%", buyer.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                    }
                }
            }
        }

        // The result records the post-event amount and price for a transaction that went ahead,
        // and the original values for a cancelled one.
        ShopTransactionResult transactionResult = new ShopTransactionResult(ShopAction.BUY, resultType, shopItem, buyer, amount, price);
        ShopPostTransactionEvent postEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postEvent);

        return transactionResult;
    }

    /**
     * The stack is set to the requested amount for counting and messages. After the pre-event, the
     * player's matching items are counted with this item's comparison flags. Too few fails with
     * FAILURE_NO_ITEMS. Otherwise items are removed, the price is deposited, and logging (only
     * when logTransaction is true), sound, message and commands follow.
     */
    public ShopTransactionResult handleItemSell(Player player, ShopItem shopItem, int amount, boolean showMessage, boolean logTransaction) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemToSell = shopItem.getItem().clone();
        itemToSell.setAmount(amount);
        Shop shop = shopItem.getShop();

        double price = shopItem.getSellPriceForAmount(player, amount);
        ShopPreTransactionEvent preEvent = new ShopPreTransactionEvent(ShopAction.SELL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preEvent);
        if(preEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preEvent.getPrice();
            amount = preEvent.getAmount();
            // Counts across the whole inventory. Selling 32 needs at least 32 matching items in
            // total, in any slots.
            int itemAmount = InventoryUtils.getPlayersItemAmount(player, itemToSell, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());
            if(itemAmount < amount) {
                resultType = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemToSell, player)));
            } else {
                // Items are removed before the payment is deposited.
                InventoryUtils.removeItemFromPlayer(player, itemToSell, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());

                shop.getEconomyProvider().deposit(player, price);

                if(logTransaction && (Settings.logToConsole || Settings.logToFile)) {
                    main.log(Settings.logFormatSell
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId()));
                }

                main.getSoundManager().playSound(player, SoundAction.SELL_ITEM);

                if(showMessage) {
                    String soldMessage;
                    if(!shopItem.getMessageSell().isEmpty()) {
                        soldMessage = ChatUtils.fixColors(shopItem.getMessageSell());
                    } else {
                        if(Settings.useDifferentMessagesForFreeItems && price == 0) {
                            soldMessage = Lang.MSG_ITEM_SOLDFREE.toString();
                        } else {
                            soldMessage = Lang.MSG_ITEM_SOLD.toString();
                        }
                    }
                    player.sendMessage(Lang.PREFIX + soldMessage.replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                }

                for (String command : shopItem.getCommandsOnSellConsole()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                }
                for(String command : shopItem.getCommandsOnSell()) {
                    Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                }
            }
        }

        ShopTransactionResult transactionResult = new ShopTransactionResult(ShopAction.SELL, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent postEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postEvent);

        return transactionResult;
    }

    /**
     * Same flow as handleItemSell, but counting and removal are limited to the stack in the
     * player's hand. Matching items elsewhere in the inventory are ignored, so holding 10 and
     * selling 16 fails even if the inventory holds more.
     */
    public ShopTransactionResult handleItemSellHand(Player player, ShopItem shopItem, int amount, boolean showMessage, boolean logTransaction) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemToSell = shopItem.getItem().clone();
        itemToSell.setAmount(amount);
        Shop shop = shopItem.getShop();

        double price = shopItem.getSellPriceForAmount(player, amount);
        ShopPreTransactionEvent preEvent = new ShopPreTransactionEvent(ShopAction.SELL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preEvent);
        if(preEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preEvent.getPrice();
            amount = preEvent.getAmount();

            int itemAmount = InventoryUtils.getPlayersItemAmountInHand(player, itemToSell, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());
            if(itemAmount < amount) {
                resultType = ShopTransactionResultType.FAILURE_NO_ITEMS;
                player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemToSell, player)));
            } else {
                InventoryUtils.removeItemFromPlayersHand(player, itemToSell, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());

                shop.getEconomyProvider().deposit(player, price);

                if(logTransaction && (Settings.logToConsole || Settings.logToFile)) {
                    main.log(Settings.logFormatSell
                            .replace("%player%", player.getName())
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId()));
                }

                main.getSoundManager().playSound(player, SoundAction.SELL_ITEM);

                if(showMessage) {
                    String soldMessage;
                    if(!shopItem.getMessageSell().isEmpty()) {
                        soldMessage = ChatUtils.fixColors(shopItem.getMessageSell());
                    } else {
                        if(Settings.useDifferentMessagesForFreeItems && price == 0) {
                            soldMessage = Lang.MSG_ITEM_SOLDFREE.toString();
                        } else {
                            soldMessage = Lang.MSG_ITEM_SOLD.toString();
                        }
                    }
                    player.sendMessage(Lang.PREFIX + soldMessage.replace("%amount%", String.valueOf(amount))
                            .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
                }

                for (String command : shopItem.getCommandsOnSellConsole()) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                }
                for(String command : shopItem.getCommandsOnSell()) {
                    Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                }
            }
        }

        ShopTransactionResult transactionResult = new ShopTransactionResult(ShopAction.SELL, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent postEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postEvent);

        return transactionResult;
    }

    /**
     * Sells every matching item, priced from the per-unit value getSellPrice(player) /
     * getOriginalStackSize(). The pre-event fires even when the player has too few items, and a
     * cancel then turns the result into FAILURE_CANCELLED. Only a SUCCESS result goes on to remove
     * items, deposit and run commands.
     */
    public ShopTransactionResult handleItemSellAll(Player player, ShopItem shopItem, boolean showMessage) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        ItemStack itemToSell = shopItem.getItem().clone();
        Shop shop = shopItem.getShop();

        int amount;
        double price;
        // With allowAllSellAllStackSizes, every matching unit is sold. Sell price 10 for an
        // original stack of 16, with 40 held, gives 10 / 16 * 40 = 25 for 40 items.
        if(Settings.allowAllSellAllStackSizes) {
            amount = InventoryUtils.getPlayersItemAmount(player, itemToSell, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());
            price = shopItem.getSellPrice(player) / shopItem.getOriginalStackSize() * amount;
        } else {
            // Otherwise only whole configured stacks are sold. The integer division already
            // floors. With stack 16, original 16, price 10 and 40 held: 40 / 16 = 2, amount 32,
            // price 10 * 16 / 16 * 2 = 20, and 8 items stay.
            double amountMultiplier = Math.floor(InventoryUtils.getPlayersItemAmount(player, itemToSell, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt()) / itemToSell.getAmount());
            amount = (int) amountMultiplier * itemToSell.getAmount();
            price = (shopItem.getSellPrice(player) * itemToSell.getAmount()) / shopItem.getOriginalStackSize() * amountMultiplier;

            // Fewer items than one configured stack gives FAILURE_NO_ITEMS. The not-enough message
            // is sent only when showMessage is true.
            if(amountMultiplier < 1) {
                resultType = ShopTransactionResultType.FAILURE_NO_ITEMS;
                if (showMessage) {
                    player.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_NOTENOUGH.toString()
                            .replace("%amount%", String.valueOf(itemToSell.getAmount()))
                            .replace("%item%", ItemUtils.formatItemName(itemToSell, player)));
                }
            }

        }
        // The computed price goes through Settings.parsePrice before listeners see it in the
        // pre-event.
        price = Settings.parsePrice(price);

        ShopPreTransactionEvent preEvent = new ShopPreTransactionEvent(ShopAction.SELL_ALL, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(preEvent);
        if(preEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        }

        if(resultType == ShopTransactionResultType.SUCCESS) {
            price = preEvent.getPrice();
            amount = preEvent.getAmount();
            InventoryUtils.removeItemFromPlayer(player, itemToSell, amount, shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt());

            shop.getEconomyProvider().deposit(player, price);
            if (Settings.logToConsole || Settings.logToFile) {
                main.log(Settings.logFormatSellAll
                        .replace("%player%", player.getName())
                        .replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                        .replace("%shop%", shop.getId()));
            }

            main.getSoundManager().playSound(player, SoundAction.SELL_ALL_ITEM);

            if (showMessage) {
                String soldAllMessage;
                if (!shopItem.getMessageSellAll().isEmpty()) {
                    soldAllMessage = ChatUtils.fixColors(shopItem.getMessageSellAll());
                } else {
                    if (Settings.useDifferentMessagesForFreeItems && price == 0) {
                        soldAllMessage = Lang.MSG_ITEM_SOLDALLFREE.toString();
                    } else {
                        soldAllMessage = Lang.MSG_ITEM_SOLDALL.toString();
                    }
                }
                player.sendMessage(Lang.PREFIX + soldAllMessage.replace("%amount%", String.valueOf(amount))
                        .replace("%item%", ItemUtils.formatItemName(itemToSell, player))
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
            }

            // Optional close after a successful sell-all. It happens after the message and before
            // the sell commands run.
            if (Settings.closeGuiAfterSellAll) {
                player.closeInventory();
            }

            for (String command : shopItem.getCommandsOnSellConsole()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
            }
            for (String command : shopItem.getCommandsOnSell()) {
                Bukkit.dispatchCommand(player, command.replace("%PLAYER%", player.getName()).replace("%AMOUNT%", String.valueOf(amount)));
            }
        }

        ShopTransactionResult transactionResult = new ShopTransactionResult(ShopAction.SELL_ALL, resultType, shopItem, player, amount, price);
        ShopPostTransactionEvent postEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postEvent);

        return transactionResult;
    }

    /**
     * Buys a command item. Nothing is given. Money is checked and then withdrawn, and the
     * inventory closes first unless returnToShop is set. The item's commands run as the buyer or
     * as the console, and then the message and log follow.
     */
    public ShopTransactionResult handleCommandBuy(Player buyer, ShopItem shopItem, int amount, boolean showMessage) {
        ShopTransactionResultType resultType = ShopTransactionResultType.SUCCESS;

        Shop shop = shopItem.getShop();
        double price = shopItem.getBuyPriceForAmount(buyer, amount);

        ShopPreTransactionEvent preEvent = new ShopPreTransactionEvent(ShopAction.BUY, shopItem, buyer, amount, price);
        Bukkit.getPluginManager().callEvent(preEvent);
        if(preEvent.isCancelled()) {
            resultType = ShopTransactionResultType.FAILURE_CANCELLED;
        } else {
            price = preEvent.getPrice();
            amount = preEvent.getAmount();

            if(!shop.getEconomyProvider().has(buyer, price)) {
                resultType = ShopTransactionResultType.FAILURE_NO_MONEY;
                buyer.sendMessage(Lang.PREFIX + Lang.MSG_COMMAND_CANNOTAFFORD.toString()
                        .replace("%price%", ChatUtils.formatCurrencyString(shop, price)));
            } else {
                if(!Settings.returnToShop) {
                    buyer.closeInventory();
                }

                shop.getEconomyProvider().withdraw(buyer, price);

                // runAsBuyer picks the buyer as sender. Otherwise the console runs the commands.
                CommandSender commandSender = shopItem.isRunCommandsAsBuyer() ? buyer : Bukkit.getConsoleSender();
                // Single mode runs the list once whatever the amount. Otherwise the whole list
                // repeats amount times, and %AMOUNT% still carries the full amount each time:
                // amount 3 with two commands makes 6 dispatches, all with "3".
                if(shopItem.isRunSingleCommand()) {
                    for (String command : shopItem.getCommands()) {
                        Bukkit.dispatchCommand(commandSender, command.replace("%PLAYER%", buyer.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                    }
                } else {
                    for (int i = 0; i < amount; i++) {
                        for (String command : shopItem.getCommands()) {
                            Bukkit.dispatchCommand(commandSender, command.replace("%PLAYER%", buyer.getName()).replace("%AMOUNT%", String.valueOf(amount)));
                        }
                    }
                }

                if(showMessage) {
                    String boughtMessage;
                    if(!shopItem.getMessageBuy().isEmpty()) {
                        boughtMessage = ChatUtils.fixColors(shopItem.getMessageBuy());
                    } else {
                        if(Settings.useDifferentMessagesForFreeItems && price == 0) {
                            boughtMessage = Lang.MSG_COMMAND_BOUGHTFREE.toMsg();
                        } else {
                            boughtMessage = Lang.MSG_COMMAND_BOUGHT.toMsg();
                        }
                    }
                    // The %command% token is filled with the formatted name of the item's display
                    // stack.
                    buyer.sendMessage(boughtMessage.replace("%amount%", String.valueOf(amount))
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%command%", ItemUtils.formatItemName(shopItem.getItem(), buyer)));
                }

                if(Settings.logToConsole || Settings.logToFile) {
                    main.log(Settings.logFormatBuyCommand
                            .replace("%amount%", String.valueOf(amount))
                            .replace("%player%", buyer.getName())
                            .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                            .replace("%shop%", shop.getId())
                            .replace("%command%", ItemUtils.formatItemName(shopItem.getItem(), buyer)));
                }
            }
        }

        ShopTransactionResult transactionResult = new ShopTransactionResult(ShopAction.BUY, resultType, shopItem, buyer, amount, price);
        ShopPostTransactionEvent postEvent = new ShopPostTransactionEvent(transactionResult);
        Bukkit.getPluginManager().callEvent(postEvent);

        return transactionResult;
    }

    /**
     * BUY covers both handleItemBuy and handleCommandBuy. SELL covers both the inventory and hand
     * sells. SELL_ALL is used only by handleItemSellAll.
     */
    public enum ShopAction {
        BUY,
        SELL,
        SELL_ALL
    }

    /**
     * Chooses how loadShopItems reads an item and which lore template addShopLore uses. SPECIAL
     * and DUMMY get no prices and no lore.
     */
    public enum ItemType {
        ITEM,
        PERMISSION,
        ENCHANTMENT,
        COMMAND,
        SPECIAL,
        DUMMY
    }

    public enum MainMenuItemType {
        SHOP,
        SPECIAL,
        DUMMY
    }

}
