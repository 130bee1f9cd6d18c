// Stand-in for the Bukkit API type org.bukkit.event.EventPriority: only what this project calls.
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
