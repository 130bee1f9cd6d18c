/*
 * Builds the main shop menu from plugin settings and the shopMenuItems section of config.yml, then
 * renders it into a fresh inventory for each player. load must run before getInventory, because it
 * sets the size, title, fill item and item list that rendering reads. load clears the list first,
 * so calling it again replaces the items rather than adding to them. Each config entry becomes a
 * MainMenuItem whose type comes from its type key. Entries with a bad type, an item that fails to
 * load or an unknown special element are logged and skipped.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElementType;
import net.galrevan.shopgui.inventory.MainMenuInventoryHolder;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.CollectionUtils;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainMenu {
    /**
     * Filled only by load, in the key order of shopMenuItems.
     */
    private List<MainMenuItem> items = new ArrayList<>();
    private int size;
    private String name;
    private ItemStack fillItem;

    public List<MainMenuItem> getItems() {
        return this.items;
    }

    public void setItems(List<MainMenuItem> items) {
        this.items = items;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ItemStack getFillItem() {
        return this.fillItem;
    }

    public void setFillItem(ItemStack fillItem) {
        this.fillItem = fillItem;
    }

    /**
     * Returns this so a caller can load and use the menu in one expression.
     */
    public MainMenu load() {
        this.items.clear();

        int buttonsLoaded = 0;

        ShopGuiPlugin plugin = ShopGuiPlugin.getInstance();

        name = Settings.shopMenuName;

        int shopMenuSize = Settings.shopMenuSize;
        // Only multiples of 9 from 9 to 54 are kept: 27 stays, while 20, 0 and 63 become 9.
        if (shopMenuSize % 9 != 0 || shopMenuSize < 9 || shopMenuSize > 54) {
            plugin.warning("Invalid main shop menu size specified. Valid values are 9, 18, 27, 36, 45 and 54. Using default size of 9.");
            shopMenuSize = 9;
        }

        size = shopMenuSize;

        fillItem = Settings.shopMenuFillItem;

        ConfigurationSection itemsSection = plugin.getConfigMain().getConfig().getConfigurationSection("shopMenuItems");
        for (String sectionKey : itemsSection.getKeys(false)) {
            // Read before the type because it decides the default type below.
            String shopId = itemsSection.getString(sectionKey + ".shop");

            ShopManager.MainMenuItemType itemType;
            try {
                // A missing type key makes getString return null and toUpperCase throw
                // NullPointerException, which selects the default: SHOP when a shop id is set,
                // otherwise DUMMY. The name is upper-cased first, so "shop" matches. A name that
                // matches no constant throws IllegalArgumentException and drops the entry.
                itemType = ShopManager.MainMenuItemType.valueOf(itemsSection.getString(sectionKey + ".type").toUpperCase());
            } catch (NullPointerException e) {
                itemType = shopId != null ? ShopManager.MainMenuItemType.SHOP : ShopManager.MainMenuItemType.DUMMY;
            } catch (IllegalArgumentException e) {
                plugin.warning("Invalid item type specified for shopMenuItems > " + sectionKey + " (config.yml), item not loaded.");
                continue;
            }

            // SPECIAL entries take no item. Every other type must load one, or the entry is
            // dropped.
            ItemStack item = null;
            if (itemType != ShopManager.MainMenuItemType.SPECIAL) {
                try {
                    item = ItemUtils.loadItemStackFromConfig(itemsSection, sectionKey + ".item");
                } catch (ItemLoadException e) {
                    plugin.warning("Error occurred when loading shopMenuItems > " + sectionKey + " (config.yml), item not loaded: " + e.getMessage());
                    continue;
                }
            }

            int slot = itemsSection.getInt(sectionKey + ".slot");

            MainMenuItem mainMenuItem;
            if (itemType == ShopManager.MainMenuItemType.SPECIAL) {
                mainMenuItem = new MainMenuItem(itemType, slot);
            } else {
                // The loaded stack is cloned so the menu item holds its own copy.
                mainMenuItem = new MainMenuItem(itemType, item.clone(), slot);
            }

            // Only SHOP records a shop id, so getShopIdBySlot returns null for items of any other
            // type. Types other than SHOP and SPECIAL need no further setup.
            switch (itemType) {
                case SHOP:
                    mainMenuItem.setShopId(shopId);
                    break;
                case SPECIAL:
                    GuiSpecialElementType specialElementType;
                    try {
                        // The special key is upper-cased and matched against
                        // GuiSpecialElementType, and the element is then looked up in Settings. A
                        // failure at either step drops the entry.
                        specialElementType = GuiSpecialElementType.valueOf(itemsSection.getString(sectionKey + ".special").toUpperCase());
                    } catch (NullPointerException | IllegalArgumentException e) {
                        plugin.warning("Invalid special item type specified for " + shopId + " > " + sectionKey + ", item not loaded.");
                        continue;
                    }
                    GuiSpecialElement specialElement = Settings.getGuiSpecialElement(specialElementType);
                    if (specialElement == null) {
                        plugin.warning("Invalid special item type specified for " + shopId + " > " + sectionKey + ", item not loaded.");
                        continue;
                    }
                    mainMenuItem.setSpecialElement(specialElement);
                    break;
            }

            // Each command list is replaced only when its key holds entries. Otherwise the
            // constructor's empty list stays, and executeAllCommands dispatches nothing from it.
            if (CollectionUtils.isNotEmpty(itemsSection.getStringList(sectionKey + ".commandsOnClick"))) {
                mainMenuItem.setCommandsOnClick(itemsSection.getStringList(sectionKey + ".commandsOnClick"));
            }
            if (CollectionUtils.isNotEmpty(itemsSection.getStringList(sectionKey + ".commandsOnClickConsole"))) {
                mainMenuItem.setCommandsOnClickConsole(itemsSection.getStringList(sectionKey + ".commandsOnClickConsole"));
            }

            items.add(mainMenuItem);
            // Counts only entries that reached the list, so skipped entries are left out of the
            // logged total.
            buttonsLoaded++;
        }

        plugin.getLogger().info("Loaded " + buttonsLoaded + " main menu items.");

        return this;
    }

    public MainMenuItem getMainMenuItemBySlot(int slot) {
        for (MainMenuItem mainMenuItem : items) {
            if (mainMenuItem.getSlot() == slot) {
                return mainMenuItem;
            }
        }

        return null;
    }

    /**
     * Returns an empty string when no item sits in the slot, but null when the item there is not
     * of type SHOP.
     */
    public String getShopIdBySlot(int slot) {
        for (MainMenuItem mainMenuItem : items) {
            if (mainMenuItem.getSlot() == slot) {
                return mainMenuItem.getShopId();
            }
        }

        return "";
    }

    public Inventory getInventory(Player player) {
        Inventory inventory = new MainMenuInventoryHolder(size, ChatUtils.fixColors(name)).getInventory();

        for (MainMenuItem menuItem : items) {
            if (menuItem.getType() == ShopManager.MainMenuItemType.SPECIAL) {
                GuiSpecialElement specialElement = menuItem.getSpecialElement();
                // Only BALANCE elements are changed before placing. They get the menu item's slot,
                // and %balance% is replaced with the player's balance from the default economy
                // provider, formatted by ChatUtils. Other special types are placed as configured.
                switch (specialElement.getType()) {
                    case BALANCE:
                        EconomyProvider rootEconomyProvider = ShopGuiPlugin.getInstance().getEconomyManager().getDefaultEconomyProvider();
                        specialElement.setSlot(menuItem.getSlot());
                        specialElement.replacePlaceholder("%balance%", ChatUtils.formatCurrencyString(rootEconomyProvider, rootEconomyProvider.getBalance(player)));
                        break;
                }
                specialElement.setInInventory(inventory);
            } else {
                inventory.setItem(menuItem.getSlot(), menuItem.getItem());
            }
        }

        // Runs after every item is placed, so only slots still empty or holding air get the fill
        // item. Each slot gets its own clone.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                inventory.setItem(i, fillItem.clone());
            }
        }

        return inventory;
    }
}
