// Stand-in for the Bukkit API type org.bukkit.command.CommandSender: only what this project calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
