// Stand-in for the Bukkit API type org.bukkit.command.PluginCommand: only what this project calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Unset gives null; Bukkit gives the plugin.
     */
    public CommandExecutor getExecutor() {
        return this.executor;
    }

    public Plugin getPlugin() {
        return this.owningPlugin;
    }
}
