// Stand-in for the Bukkit API type org.bukkit.World: only what this project calls.
package org.bukkit;

public interface World {
    String getName();
}
