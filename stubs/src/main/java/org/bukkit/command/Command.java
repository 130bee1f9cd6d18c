// Stand-in for the Bukkit API type org.bukkit.command.Command: only what this project calls.
package org.bukkit.command;

public abstract class Command {
    /**
     * The name is ignored, unlike Bukkit's Command.
     */
    protected Command(String name) {
    }
}
