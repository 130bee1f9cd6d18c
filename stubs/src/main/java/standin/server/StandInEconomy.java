// Stand-in Vault economy of the stand-in server: balances per player name in memory.
package standin.server;

import java.util.HashMap;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    public void setBalance(String name, double amount) {
        this.balances.put(name, amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return this.balances.getOrDefault(player.getName(), 0.0);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) {
            return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
        }
        return depositPlayer(player, -amount);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        setBalance(player.getName(), getBalance(player) + amount);
        return new EconomyResponse(Math.abs(amount), getBalance(player), ResponseType.SUCCESS, null);
    }
}
