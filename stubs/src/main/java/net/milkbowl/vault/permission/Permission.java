// Stand-in for the Vault API type net.milkbowl.vault.permission.Permission: only what this project calls.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;

public abstract class Permission {
    public abstract boolean playerHas(String world, OfflinePlayer player, String permission);

    public abstract boolean playerAdd(String world, OfflinePlayer player, String permission);
}
