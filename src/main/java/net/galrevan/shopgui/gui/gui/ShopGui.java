/*
 * Holds the state of an open shop-browsing menu: a map from integer keys to inventories and the
 * current page number, both set in the constructor and exposed through plain getters and setters.
 */
package net.galrevan.shopgui.gui.gui;

import java.util.Map;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class ShopGui extends OpenGui {
    /**
     * The map is stored as passed in; the constructor does not copy it.
     */
    private Map<Integer, Inventory> shopInventory;
    private int currentPage;

    public ShopGui(Player player, PlayerData playerData, MenuType menuType, Shop shop, Map<Integer, Inventory> shopInventory, int currentPage) {
        super(player, playerData, menuType, shop);

        this.shopInventory = shopInventory;
        this.currentPage = currentPage;
    }

    public Map<Integer, Inventory> getShopInventory() {
        return this.shopInventory;
    }

    public void setShopInventory(Map<Integer, Inventory> shopInventory) {
        this.shopInventory = shopInventory;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
