/*
 * Base type for a currency source. Subclasses read balances and move money for a player, while the
 * base keeps a display prefix and suffix. Both start as empty strings and change only through the
 * setters.
 */
package net.galrevan.shopgui.provider.economy;

import org.bukkit.entity.Player;

/**
 * A kind of money: balance, payments and the currency prefix and suffix.
 */
public abstract class EconomyProvider {
    private String currencyPrefix = "";
    private String currencySuffix = "";

    public abstract double getBalance(Player player);

    public abstract boolean has(Player player, double amount);

    public abstract void withdraw(Player player, double amount);

    public abstract void deposit(Player player, double amount);

    public String getCurrencyPrefix() {
        return this.currencyPrefix;
    }

    public void setCurrencyPrefix(String currencyPrefix) {
        this.currencyPrefix = currencyPrefix;
    }

    public String getCurrencySuffix() {
        return this.currencySuffix;
    }

    public void setCurrencySuffix(String currencySuffix) {
        this.currencySuffix = currencySuffix;
    }
}
