package net.galrevan.shopgui.core;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of an inventory it creates with the given size and title.
 */
public abstract class BInventoryHolder implements InventoryHolder {
    private Inventory inventory;

    /**
     * The inventory is created with this object as holder, so an open inventory can be traced back
     * to it through getHolder().
     */
    public BInventoryHolder(int size, String title) {
        this.inventory = Bukkit.createInventory(this, size, title);
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }
}
