package net.galrevan.shopgui.util;

import org.bukkit.Bukkit;

/**
 * Reads the Minecraft version from the server's version string.
 */
public class NmsUtils {
    /**
     * Only the minor number is compared. "1.16.5-R0.1-SNAPSHOT" gives 16, and v1_16 gives "16"
     * from substring(3).
     */
    public static boolean isNmsVersionAtLeast(NmsVersion version) {
        int serverMinor = Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].split("\\.")[1]);

        return serverMinor >= Integer.parseInt(version.name().substring(3));
    }
}
