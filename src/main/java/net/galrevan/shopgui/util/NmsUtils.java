package net.galrevan.shopgui.util;

import org.bukkit.Bukkit;

public class NmsUtils {
    public static boolean isNmsVersionAtLeast(NmsVersion version) {
        int serverMinor = Integer.parseInt(Bukkit.getBukkitVersion().split("-")[0].split("\\.")[1]);

        return serverMinor >= Integer.parseInt(version.name().substring(3));
    }
}
