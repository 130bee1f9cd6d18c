// Stand-in for the Bukkit API type org.bukkit.entity.Player: only what this project calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    int getLevel();

    void setLevel(int level);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();
}
