// Stand-in for the Bukkit API type org.bukkit.inventory.Inventory: only what this project calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    InventoryHolder getHolder();
}
