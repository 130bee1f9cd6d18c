/*
 * A button template placed into inventories by copy: setInInventory puts a clone of its item on
 * its slot, and setBlankInInventory puts a clone of the fill item there instead, once one has been
 * set.
 */
package net.galrevan.shopgui.gui.element.button;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A GUI button: an item on a slot, with an id, a value and a fill item.
 */
public class GuiButton {
    private int slot;
    private String id;
    private ItemStack itemStack;
    private int value;
    private ItemStack fillItem;

    /**
     * The two constructors take their arguments in different orders; the three-argument one sets
     * value to 1.
     */
    public GuiButton(int slot, String id, ItemStack itemStack, int value) {
        this.slot = slot;
        this.id = id;
        this.itemStack = itemStack;
        this.value = value;
    }

    public GuiButton(String id, ItemStack itemStack, int slot) {
        this(slot, id, itemStack, 1);
    }

    public int getSlot() {
        return this.slot;
    }

    public String getId() {
        return this.id;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public int getValue() {
        return this.value;
    }

    public void setFillItem(ItemStack fillItem) {
        this.fillItem = fillItem;
    }

    public void setInInventory(Inventory inventory) {
        // Out-of-range slots are skipped, so a slot of -1, or 54 in a 54-slot inventory, leaves
        // the button out instead of throwing.
        if (this.slot >= 0 && this.slot < inventory.getSize()) {
            // Cloned so that changes to the item in the inventory do not reach the template.
            inventory.setItem(this.slot, this.itemStack.clone());
        }
    }

    public void setBlankInInventory(Inventory inventory) {
        // Does nothing until setFillItem has been called with a non-null item.
        if (this.fillItem != null && this.slot >= 0 && this.slot < inventory.getSize()) {
            inventory.setItem(this.slot, this.fillItem.clone());
        }
    }
}
