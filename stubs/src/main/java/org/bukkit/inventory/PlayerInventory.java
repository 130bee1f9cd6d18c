// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory: only what this project calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    int getHeldItemSlot();

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
