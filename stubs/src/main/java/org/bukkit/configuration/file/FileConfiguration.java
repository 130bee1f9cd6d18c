// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfiguration: only what this project calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    protected FileConfiguration() {
        super("");
    }
}
