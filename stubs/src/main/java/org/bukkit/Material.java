// Stand-in for the Bukkit API type org.bukkit.Material: only what this project calls.
package org.bukkit;

import java.util.Locale;

/**
 * Only these constants exist, so matchMaterial returns null for names that Bukkit would resolve to
 * other materials.
 */
public enum Material {
    AIR(0),
    STONE,
    COBBLESTONE,
    DIRT,
    GRASS_BLOCK,
    OAK_LOG,
    SAND,
    GLASS,
    DIAMOND,
    EMERALD,
    GOLD_INGOT,
    IRON_INGOT,
    ENDER_PEARL(16),
    OAK_SIGN(16),
    DIAMOND_SWORD(1),
    BOOK,
    ENCHANTED_BOOK(1),
    EXPERIENCE_BOTTLE,
    PAPER,
    NAME_TAG,
    ARROW,
    BARRIER,
    CHEST,
    SPAWNER,
    SUNFLOWER,
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE;

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() {
        return this.maxStack;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        String filtered = name.startsWith("minecraft:") ? name.substring(10) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
