// Stand-in for the Bukkit API type org.bukkit.command.ConsoleCommandSender: only what this project calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
