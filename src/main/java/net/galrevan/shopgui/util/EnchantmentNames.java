package net.galrevan.shopgui.util;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/**
 * Finds an enchantment by its common or its server name.
 */
public class EnchantmentNames {
    /**
     * Tries the lowercase Minecraft key first, such as "sharpness", then the uppercase Bukkit
     * name.
     */
    public static Enchantment getEnchantment(String name) {
        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase()));

        return enchantment != null ? enchantment : Enchantment.getByName(name.toUpperCase());
    }
}
