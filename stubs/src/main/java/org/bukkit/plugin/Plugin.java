// Stand-in for the Bukkit API type org.bukkit.plugin.Plugin: only what this project calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
