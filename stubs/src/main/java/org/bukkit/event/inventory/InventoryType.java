// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryType: only what this project calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Declares no inventory types in this stub, unlike Bukkit's enum; only SlotType is here.
     */
    ;

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
