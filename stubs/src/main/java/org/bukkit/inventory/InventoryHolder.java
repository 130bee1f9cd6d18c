// Stand-in for the Bukkit API type org.bukkit.inventory.InventoryHolder: only what this project calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
