// Stand-in for the Bukkit API type org.bukkit.Location: only what this project calls.
package org.bukkit;

public class Location {
    /**
     * Stores nothing, unlike Bukkit's Location.
     */
    public Location(World world, double x, double y, double z) {
    }
}
