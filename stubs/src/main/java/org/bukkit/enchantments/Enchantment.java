// Stand-in for the Bukkit API type org.bukkit.enchantments.Enchantment: only what this project calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();

    /**
     * Only these three are registered, so getByKey and getByName return null for every other
     * enchantment Bukkit knows.
     */
    public static final Enchantment DAMAGE_ALL = new Known("sharpness", "DAMAGE_ALL", "_SWORD");
    public static final Enchantment DIG_SPEED = new Known("efficiency", "DIG_SPEED", "_PICKAXE");
    public static final Enchantment DURABILITY = new Known("unbreaking", "DURABILITY", "_SWORD", "_PICKAXE");

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return this.key;
    }

    public abstract String getName();

    public abstract boolean canEnchantItem(ItemStack item);

    public static Enchantment getByKey(NamespacedKey key) {
        return byKey.get(key);
    }

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : byKey.values()) {
            if (enchantment.getName().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }

    private static final class Known extends Enchantment {
        private final String name;
        private final String[] targets;

        private Known(String key, String name, String... targets) {
            super(NamespacedKey.minecraft(key));
            this.name = name;
            this.targets = targets;
            byKey.put(getKey(), this);
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean canEnchantItem(ItemStack item) {
            for (String target : this.targets) {
                // Bukkit also accepts other items, such as axes for sharpness; this stub only
                // matches the listed material-name suffixes.
                if (item.getType().name().endsWith(target)) {
                    return true;
                }
            }
            return false;
        }
    }
}
