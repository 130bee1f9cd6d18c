/*
 * Finds the shop definitions. On first run it copies three bundled files into shops/.
 * getShopsConfigs reads every .yml file there and returns each top-level section as one shop
 * config, in file-name order.
 */
package net.galrevan.shopgui.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The files in shops/; each top-level section of them is a shop.
 */
public class ShopFileManager {
    private static final String[] DEFAULT_SHOP_FILES = {"blocks.yml", "extras.yml", "exp.yml"};

    private File shopsFolder;

    public ShopFileManager(JavaPlugin plugin) {
        this.shopsFolder = new File(plugin.getDataFolder(), "shops");
        // Defaults are copied only when the folder is missing, so an existing but empty folder
        // stays empty; saveResource with false never overwrites.
        if (!this.shopsFolder.exists()) {
            for (String fileName : DEFAULT_SHOP_FILES) {
                plugin.saveResource("shops/" + fileName, false);
            }
        }
    }

    public List<ConfigurationSection> getShopsConfigs() {
        List<ConfigurationSection> sections = new ArrayList<>();
        File[] files = this.shopsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        // Sorting by path makes the order stable, e.g. blocks.yml, exp.yml, extras.yml, since
        // listFiles itself guarantees no order.
        Arrays.sort(files);

        for (File file : files) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            for (String key : config.getKeys(false)) {
                // Top-level keys holding plain values rather than sections are skipped.
                if (config.isConfigurationSection(key)) {
                    sections.add(config.getConfigurationSection(key));
                }
            }
        }

        return sections;
    }
}
