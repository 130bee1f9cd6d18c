/*
 * Marks an open menu as the shop-selection kind; it adds nothing beyond what OpenGui's constructor
 * stores.
 */
package net.galrevan.shopgui.gui.gui;

import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.Shop;

import org.bukkit.entity.Player;

public class ShopSelectionGui extends OpenGui {
    public ShopSelectionGui(Player player, PlayerData playerData, MenuType menuType, Shop shop) {
        super(player, playerData, menuType, shop);
    }
}
