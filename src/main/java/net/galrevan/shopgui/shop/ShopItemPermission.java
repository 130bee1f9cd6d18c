/*
 * One permission node paired with the world it applies to. has asks the plugin's permission
 * service, looked up through the plugin instance on every call, whether the player holds that node
 * in that world.
 */
package net.galrevan.shopgui.shop;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.entity.Player;

/**
 * A node a permission item grants, in one world or in all.
 */
public class ShopItemPermission {
    private String permissionNode;
    private String world;

    public ShopItemPermission(String permissionNode, String world) {
        this.permissionNode = permissionNode;
        this.world = world;
    }

    public String getPermissionNode() {
        return this.permissionNode;
    }

    public String getWorld() {
        return this.world;
    }

    public boolean has(Player player) {
        return ShopGuiPlugin.getInstance().getPermissions().playerHas(this.world, player, this.permissionNode);
    }
}
