// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration: only what this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (FileNotFoundException ex) {
            return config;
        } catch (IOException | YAMLException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (YAMLException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    private void load(Reader reader) {
        // Bukkit parses with its own constructor, which also rebuilds serialized Bukkit objects
        // from maps carrying the == type key; SafeConstructor here leaves such maps plain, and
        // load turns them into sections.
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (data instanceof Map) {
            load((Map<?, ?>) data);
        } else if (data != null) {
            throw new YAMLException("Top level is not a Map.");
        }
    }
}
