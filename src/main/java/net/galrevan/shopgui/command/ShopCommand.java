/*
 * Handles /shop for players: with no argument it opens the main menu, otherwise it passes the
 * first argument on as the shop to open and ignores any further arguments.
 */
package net.galrevan.shopgui.command;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The /shop command: the main menu, or the shop its argument names.
 */
public class ShopCommand implements CommandExecutor {
    private ShopGuiPlugin main;

    public ShopCommand(ShopGuiPlugin main) {
        this.main = main;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players get false, which makes Bukkit print the command's usage message.
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        if (args.length == 0) {
            this.main.getShopManager().openMainMenu(player);
        } else {
            this.main.getShopManager().openShopMenu(player, args[0], true);
        }

        return true;
    }
}
