package net.galrevan.shopgui.config;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file of the data folder, saved from the jar when absent.
 */
public class ConfigFile {
    private FileConfiguration config;

    /**
     * The jar default is copied only when the file is missing, so edits are kept. The YAML is read
     * once, here.
     */
    public ConfigFile(JavaPlugin plugin, String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }

        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return this.config;
    }
}
