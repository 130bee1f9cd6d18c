/*
 * Registers a provider for each economy whose back end exists: Vault only when an Economy service
 * is registered, experience always. Each provider gets its currency prefix and suffix from
 * economy.<type>. The constructor then picks the default named by economy.default.
 * getEconomyProvider returns null for a type without a provider.
 */
package net.galrevan.shopgui.economy;

import java.util.EnumMap;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.provider.economy.ExpEconomyProvider;
import net.galrevan.shopgui.provider.economy.VaultEconomyProvider;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The economy providers whose back end is present, and the default one.
 */
public class EconomyManager {
    /**
     * EnumMap iterates in declaration order, VAULT before EXP, which decides the fallback below.
     */
    private Map<EconomyType, EconomyProvider> economyProviders = new EnumMap<>(EconomyType.class);
    private EconomyProvider defaultEconomyProvider;

    public EconomyManager(FileConfiguration config) {
        RegisteredServiceProvider<Economy> economyRegistration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (economyRegistration != null) {
            this.addEconomyProvider(config, EconomyType.VAULT, new VaultEconomyProvider(economyRegistration.getProvider()));
        }
        this.addEconomyProvider(config, EconomyType.EXP, new ExpEconomyProvider());

        // Matched ignoring case, so "exp" or "Exp" selects EXP; the key defaults to VAULT.
        String defaultType = config.getString("economy.default", EconomyType.VAULT.name());
        for (EconomyType type : this.economyProviders.keySet()) {
            if (type.name().equalsIgnoreCase(defaultType)) {
                this.defaultEconomyProvider = this.economyProviders.get(type);
            }
        }

        // Example: economy.default set to "coins" falls back to VAULT when Vault is present, and
        // to EXP when it is not.
        if (this.defaultEconomyProvider == null) {
            // Better the first economy present than none; EXP is always there.
            EconomyType fallbackType = this.economyProviders.keySet().iterator().next();
            ShopGuiPlugin.getInstance().warning("Default economy '" + defaultType + "' is not available, using " + fallbackType + " instead.");
            this.defaultEconomyProvider = this.economyProviders.get(fallbackType);
        }
    }

    private void addEconomyProvider(FileConfiguration config, EconomyType type, EconomyProvider economyProvider) {
        // Keys are lower-cased, e.g. economy.vault.currencyPrefix; both affixes default to empty.
        String path = "economy." + type.name().toLowerCase();
        economyProvider.setCurrencyPrefix(config.getString(path + ".currencyPrefix", ""));
        economyProvider.setCurrencySuffix(config.getString(path + ".currencySuffix", ""));
        this.economyProviders.put(type, economyProvider);
    }

    public EconomyProvider getDefaultEconomyProvider() {
        return this.defaultEconomyProvider;
    }

    public EconomyProvider getEconomyProvider(EconomyType type) {
        return this.economyProviders.get(type);
    }
}
