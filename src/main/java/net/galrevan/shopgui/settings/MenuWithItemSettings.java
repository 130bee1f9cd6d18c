/*
 * Adds the traded item's slot and lore options on top of the base menu settings, read from the
 * same configuration path.
 */
package net.galrevan.shopgui.settings;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Menu settings for a dialog that also shows the traded item: its slot and lore options.
 */
public class MenuWithItemSettings extends MenuSettings {
    private boolean replaceLore;
    private List<String> lore;
    private int itemSlot;

    /**
     * Both load methods are private, so super(...) runs the base class's load and this.load then
     * runs only this class's, reading the extra keys after the base fields are set.
     */
    public MenuWithItemSettings(FileConfiguration config, String path) {
        super(config, path);
        this.load(config, path);
    }

    public boolean isReplaceLore() {
        return this.replaceLore;
    }

    public void setReplaceLore(boolean replaceLore) {
        this.replaceLore = replaceLore;
    }

    public List<String> getLore() {
        return this.lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public int getItemSlot() {
        return this.itemSlot;
    }

    public void setItemSlot(int itemSlot) {
        this.itemSlot = itemSlot;
    }

    private void load(FileConfiguration config, String path) {
        replaceLore = config.getBoolean(path + ".replaceLore", false);
        // Bukkit's getStringList yields an empty list when the key is missing.
        lore = config.getStringList(path + ".lore");

        itemSlot = config.getInt(path + ".itemSlot", 0);
    }
}
