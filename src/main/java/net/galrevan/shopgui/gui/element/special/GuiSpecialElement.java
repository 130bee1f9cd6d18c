/*
 * Keeps an untouched template of the item plus a working copy. replacePlaceholder rebuilds the
 * copy from the template with one text substitution in the name and lore. setInInventory places a
 * clone of the copy on the stored slot.
 */
package net.galrevan.shopgui.gui.element.special;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item showing a live value, such as the balance, through placeholders.
 */
public class GuiSpecialElement {
    private GuiSpecialElementType type;
    /**
     * Never modified, so the placeholder text is still there for each new value.
     */
    private ItemStack originalItemStack;
    private ItemStack itemStack;
    private int slot;

    public GuiSpecialElement(GuiSpecialElementType type, ItemStack itemStack) {
        this.type = type;
        this.originalItemStack = itemStack;
        this.itemStack = itemStack;
    }

    public GuiSpecialElementType getType() {
        return this.type;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    /**
     * The slot is 0 until this is called.
     */
    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void replacePlaceholder(String from, String to) {
        // Starting from the template each time means only the latest from/to pair shows: replacing
        // %x% with 10 and then with 20 yields 20, not a stale 10.
        this.itemStack = this.originalItemStack.clone();
        ItemMeta meta = this.itemStack.getItemMeta();
        if (meta.hasDisplayName()) {
            meta.setDisplayName(meta.getDisplayName().replace(from, to));
        }
        if (meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) {
                lore.add(line.replace(from, to));
            }
            meta.setLore(lore);
        }
        this.itemStack.setItemMeta(meta);
    }

    public void setInInventory(Inventory inventory) {
        inventory.setItem(this.slot, this.itemStack.clone());
    }
}
