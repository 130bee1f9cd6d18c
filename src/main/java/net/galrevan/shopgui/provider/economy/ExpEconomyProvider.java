package net.galrevan.shopgui.provider.economy;

import org.bukkit.entity.Player;

/**
 * Money as the player's experience levels.
 */
public class ExpEconomyProvider extends EconomyProvider {
    @Override
    public double getBalance(Player player) {
        return player.getLevel();
    }

    /**
     * Because levels are whole, passing this check also covers the rounded-up withdrawal. For
     * example, level 3 has 2.5, and withdraw then takes 3, leaving 0.
     */
    @Override
    public boolean has(Player player, double amount) {
        return player.getLevel() >= amount;
    }

    @Override
    public void withdraw(Player player, double amount) {
        // Levels are whole: a fraction is rounded up when paid and down when paid out.
        player.setLevel(player.getLevel() - (int) Math.ceil(amount));
    }

    @Override
    public void deposit(Player player, double amount) {
        player.setLevel(player.getLevel() + (int) amount);
    }
}
