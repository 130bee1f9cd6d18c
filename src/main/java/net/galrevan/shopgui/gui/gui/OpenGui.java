/*
 * Holds what every open GUI shares: the viewing player, their data, the shop and the menu kind,
 * all fixed at construction. The inventory stays null until a subclass calls setInventory, as
 * AmountSelectionBulkGui does at the end of its constructor.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A GUI a player has open: player, data, shop and inventory.
 */
public abstract class OpenGui {
    protected Player player;
    protected PlayerData playerData;
    protected Shop shop;
    protected Inventory inventory;
    private MenuType type;

    public OpenGui(Player player, PlayerData playerData, MenuType type, Shop shop) {
        this.player = player;
        this.playerData = playerData;
        this.type = type;
        this.shop = shop;
    }

    public MenuType getType() {
        return this.type;
    }

    public Shop getShop() {
        return this.shop;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Bulk buy and bulk sell are separate kinds from plain amount selection.
     */
    public enum MenuType {
        MAIN,
        SHOP,
        AMOUNT_SELECTION,
        AMOUNT_SELECTION_BULK_BUY,
        AMOUNT_SELECTION_BULK_SELL
    }
}
