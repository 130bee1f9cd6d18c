// Stand-in for the Bukkit API type org.bukkit.Keyed: only what this project calls.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
