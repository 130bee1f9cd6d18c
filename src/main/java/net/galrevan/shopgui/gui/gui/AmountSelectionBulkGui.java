/*
 * Builds the inventory for a bulk buy or sell dialog of one shop item from menu settings, and
 * keeps the item, stack and settings for later lookup. The constructor places the buttons, pads
 * the rest with the fill item, and only then hands the finished inventory to OpenGui.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.inventory.AmountSelectionGuiInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.settings.MenuSettings;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopItem;
import net.galrevan.shopgui.shop.ShopManager.ShopAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Dialog for buying or selling whole stacks of a shop item.
 */
public class AmountSelectionBulkGui extends OpenGui {
    private ShopItem shopItem;
    private ItemStack itemStack;
    private MenuSettings menuSettings;

    public AmountSelectionBulkGui(Player player, PlayerData playerData, MenuType menuType, Shop shop,
            ShopAction actionType, ShopItem shopItem, ItemStack itemStack, MenuSettings menuSettings) {
        super(player, playerData, menuType, shop);

        this.shopItem = shopItem;
        this.itemStack = itemStack;
        this.menuSettings = menuSettings;

        // The %item% placeholder is replaced before color codes are converted, so codes inside the
        // formatted item name are converted too.
        String title = ChatUtils.fixColors(menuSettings.getName().replace("%item%", ItemUtils.formatItemName(itemStack, player)));
        // Rows become slots at nine per row, so three configured rows give a 27-slot inventory.
        Inventory inventory = new AmountSelectionGuiInventoryHolder(menuSettings.getRows() * 9, title).getInventory();
        // Any action other than BUY takes the sell button set.
        for (GuiButton guiButton : menuSettings.getButtons(actionType == ShopAction.BUY ? "buy" : "sell")) {
            guiButton.setInInventory(inventory);
        }
        menuSettings.getButton("cancel").setInInventory(inventory);

        // Filling runs after the buttons are placed, so only slots left null or holding air get
        // the fill item. Each slot gets its own clone rather than one shared ItemStack.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                inventory.setItem(i, menuSettings.getFillItem().clone());
            }
        }

        this.setInventory(inventory);
    }

    public MenuSettings getMenuSettings() {
        return this.menuSettings;
    }

    public ShopItem getShopItem() {
        return this.shopItem;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }
}
