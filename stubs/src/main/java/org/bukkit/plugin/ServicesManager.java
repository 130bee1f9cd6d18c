// Stand-in for the Bukkit API type org.bukkit.plugin.ServicesManager: only what this project calls.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
