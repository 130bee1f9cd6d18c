/*
 * Adapts Vault's Economy service to EconomyProvider by forwarding every balance check and money
 * transfer to the instance given at construction.
 */
package net.galrevan.shopgui.provider.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Money through Vault's economy service.
 */
public class VaultEconomyProvider extends EconomyProvider {
    /**
     * Every method dereferences this, so it must be non-null.
     */
    private Economy economy;

    public VaultEconomyProvider(Economy economy) {
        this.economy = economy;
    }

    @Override
    public double getBalance(Player player) {
        // The Player is passed on as is; Vault's own account lookup decides which balance is read.
        return this.economy.getBalance(player);
    }

    @Override
    public boolean has(Player player, double amount) {
        return this.economy.has(player, amount);
    }

    @Override
    public void withdraw(Player player, double amount) {
        this.economy.withdrawPlayer(player, amount);
    }

    @Override
    public void deposit(Player player, double amount) {
        this.economy.depositPlayer(player, amount);
    }
}
