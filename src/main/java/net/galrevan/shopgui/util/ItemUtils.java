/*
 * Builds items from a config section with material, quantity, damage, name, lore and model keys,
 * and throws ItemLoadException for a missing section, a missing material or an unknown one.
 * Compares two stacks by type and, by flag, by durability, by name, lore and enchantments, by
 * custom model data, or by the whole meta. Also gives a display name for an item and a bare copy
 * keeping only type, amount and durability.
 */
package net.galrevan.shopgui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.galrevan.shopgui.exception.item.ItemLoadException;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item helpers: loading from config, comparing, naming and stripping.
 */
public class ItemUtils {
    public static ItemStack loadItemStackFromConfig(ConfigurationSection config, String path) {
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) {
            // The exception message carries the reason that loaders show in their warnings, such
            // as "Invalid material NOTHING".
            throw new ItemLoadException("Missing item section " + path);
        }

        String materialName = section.getString("material");
        if (materialName == null) {
            throw new ItemLoadException("Missing material");
        }
        // matchMaterial also accepts lower-case names; null means no material matched.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            throw new ItemLoadException("Invalid material " + materialName);
        }

        // Quantity defaults to 1, and durability is set only when a damage key exists.
        ItemStack itemStack = new ItemStack(material, section.getInt("quantity", 1));
        if (section.isSet("damage")) {
            itemStack.setDurability((short) section.getInt("damage"));
        }

        ItemMeta meta = itemStack.getItemMeta();
        // Materials such as AIR have no meta, so the item is returned with only type, amount and
        // durability.
        if (meta == null) {
            return itemStack;
        }
        if (section.isSet("name")) {
            meta.setDisplayName(ChatUtils.fixColors(section.getString("name")));
        }
        // Lore is applied only when the key holds a list, with each line colour-translated.
        if (section.isList("lore")) {
            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(ChatUtils.fixColors(line));
            }
            meta.setLore(lore);
        }
        // Custom model data is set only when the key holds an integer.
        if (section.isInt("model")) {
            meta.setCustomModelData(section.getInt("model"));
        }
        // getItemMeta returns a copy, so the edited meta must be written back or the name, lore
        // and model are lost.
        itemStack.setItemMeta(meta);

        return itemStack;
    }

    public static boolean compareItemStacks(ItemStack a, ItemStack b, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt) {
        // Type is always compared; durability only when compareDamage is set.
        if (a.getType() != b.getType() || (compareDamage && a.getDurability() != b.getDurability())) {
            return false;
        }

        ItemMeta metaA = a.getItemMeta();
        ItemMeta metaB = b.getItemMeta();
        // When either stack has no meta, only type and damage have been checked, so the stacks
        // count as equal.
        if (metaA == null || metaB == null) {
            return true;
        }
        // A missing name or lore is compared as null. An unnamed item therefore matches another
        // unnamed item but no named one, and the enchantments must be identical.
        if (compareMeta && !(Objects.equals(metaA.hasDisplayName() ? metaA.getDisplayName() : null, metaB.hasDisplayName() ? metaB.getDisplayName() : null)
                && Objects.equals(metaA.hasLore() ? metaA.getLore() : null, metaB.hasLore() ? metaB.getLore() : null)
                && a.getEnchantments().equals(b.getEnchantments()))) {
            return false;
        }
        if (compareModel && !Objects.equals(metaA.hasCustomModelData() ? metaA.getCustomModelData() : null, metaB.hasCustomModelData() ? metaB.getCustomModelData() : null)) {
            return false;
        }

        // compareNbt compares the whole meta, which covers every meta field beyond name, lore,
        // enchantments and model.
        return !compareNbt || metaA.equals(metaB);
    }

    public static String formatItemName(ItemStack itemStack, Player player) {
        // A custom display name wins. Otherwise the material name is turned into title case, so
        // STONE gives the "Stone" seen in messages like "You bought 11 x Stone".
        if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
            return itemStack.getItemMeta().getDisplayName();
        }

        return ChatUtils.formatWords(itemStack.getType().name());
    }

    public static boolean isSpawner(ItemStack itemStack) {
        return itemStack.getType() == Material.SPAWNER;
    }

    public static ItemStack stripItemMeta(ItemStack itemStack) {
        // A fresh stack of the same type and amount with the durability copied over, so name,
        // lore, enchantments and other meta are dropped.
        ItemStack strippedItemStack = new ItemStack(itemStack.getType(), itemStack.getAmount());
        strippedItemStack.setDurability(itemStack.getDurability());

        return strippedItemStack;
    }
}
