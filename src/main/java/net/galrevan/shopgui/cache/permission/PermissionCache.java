package net.galrevan.shopgui.cache.permission;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Permission checks, each answer kept per player and node for a while.
 */
public class PermissionCache {
    // 5 seconds, so GUIs that check many items ask the server less often.
    private static final long CACHE_TIME = 5000;

    private static Map<String, Boolean> results = new HashMap<>();
    private static Map<String, Long> checkTimes = new HashMap<>();

    /**
     * Answers can be up to CACHE_TIME old. The key is the player's UUID plus the node, and entries
     * are never removed.
     */
    public static boolean hasPermission(Player player, String node) {
        String key = player.getUniqueId() + ":" + node;
        Long checkTime = checkTimes.get(key);
        // Uses > rather than >=, so an entry exactly 5000 ms old is still reused.
        if (checkTime == null || System.currentTimeMillis() - checkTime > CACHE_TIME) {
            results.put(key, player.hasPermission(node));
            checkTimes.put(key, System.currentTimeMillis());
        }

        return results.get(key);
    }
}
