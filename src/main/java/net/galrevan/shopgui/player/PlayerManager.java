/*
 * Keeps one PlayerData per player in a map keyed by UUID. loadData creates and stores a fresh
 * record and reports it through the callback at once, and unloadData drops it. When no record is
 * present, the lookups either throw or call onFailure.
 */
package net.galrevan.shopgui.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;

import org.bukkit.entity.Player;

/**
 * The data of online players, kept in memory.
 */
public class PlayerManager {
    private Map<UUID, PlayerData> players = new HashMap<>();

    /**
     * Replaces any record already stored for this player, so earlier state such as an open GUI is
     * lost.
     */
    public void loadData(Player player, Callback<PlayerData> callback) {
        PlayerData playerData = new PlayerData();
        this.players.put(player.getUniqueId(), playerData);
        callback.onSuccess(playerData);
    }

    public void unloadData(Player player) {
        this.players.remove(player.getUniqueId());
    }

    public boolean isPlayerLoaded(Player player) {
        return this.players.containsKey(player.getUniqueId());
    }

    public PlayerData getPlayerData(Player player) throws PlayerDataNotLoadedException {
        PlayerData playerData = this.players.get(player.getUniqueId());
        if (playerData == null) {
            throw new PlayerDataNotLoadedException(player.getName());
        }

        return playerData;
    }

    public void handlePlayerData(Player player, Callback<PlayerData> callback) {
        PlayerData playerData = this.players.get(player.getUniqueId());
        if (playerData == null) {
            // Passes null as the failure argument, so handlers get no cause to inspect.
            callback.onFailure(null);
        } else {
            callback.onSuccess(playerData);
        }
    }
}
