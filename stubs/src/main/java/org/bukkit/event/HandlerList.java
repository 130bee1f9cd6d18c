// Stand-in for the Bukkit API type org.bukkit.event.HandlerList: only what this project calls.
package org.bukkit.event;

/**
 * Holds nothing in this stub, unlike Bukkit, where it stores and orders the registered listeners.
 */
public class HandlerList {
}
