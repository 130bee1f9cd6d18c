package net.galrevan.shopgui.util;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentNames {
    public static Enchantment getEnchantment(String name) {
        Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase()));

        return enchantment != null ? enchantment : Enchantment.getByName(name.toUpperCase());
    }
}
