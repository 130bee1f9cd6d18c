// Stand-in for the Bukkit API type org.bukkit.OfflinePlayer: only what this project calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
