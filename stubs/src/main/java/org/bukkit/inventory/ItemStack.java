// Stand-in for the Bukkit API type org.bukkit.inventory.ItemStack: only what this project calls.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.server.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return this.durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return this.type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return this.meta != null && !this.meta.equals(new StandInItemMeta());
    }

    public ItemMeta getItemMeta() {
        if (this.type.isAir()) {
            return null;
        }
        return this.meta == null ? new StandInItemMeta() : this.meta.clone();
    }

    /**
     * Always true here, storing a clone of any meta; Bukkit first checks that the meta suits the
     * material and returns false if it does not.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return this.meta == null ? Collections.<Enchantment, Integer>emptyMap() : this.meta.getEnchants();
    }

    public int getEnchantmentLevel(Enchantment ench) {
        Integer level = getEnchantments().get(ench);
        return level == null ? 0 : level;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        if (this.meta == null) {
            this.meta = new StandInItemMeta();
        }
        this.meta.addEnchant(ench, level, true);
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return this.type == stack.type && this.durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || this.meta.equals(stack.meta));
    }

    @Override
    public ItemStack clone() {
        ItemStack itemStack = new ItemStack(this.type, this.amount);
        itemStack.durability = this.durability;
        itemStack.meta = this.meta == null ? null : this.meta.clone();
        return itemStack;
    }
}
