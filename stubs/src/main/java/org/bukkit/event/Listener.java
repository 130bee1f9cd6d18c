// Stand-in for the Bukkit API type org.bukkit.event.Listener: only what this project calls.
package org.bukkit.event;

public interface Listener {
}
