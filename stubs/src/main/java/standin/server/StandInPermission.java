// Stand-in Vault permission service of the stand-in server: reads and writes the players' own permission stores.
package standin.server;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.OfflinePlayer;

public class StandInPermission extends Permission {
    @Override
    public boolean playerHas(String world, OfflinePlayer player, String permission) {
        return ((StandInPlayer) player).hasPermission(world, permission);
    }

    @Override
    public boolean playerAdd(String world, OfflinePlayer player, String permission) {
        ((StandInPlayer) player).addPermission(world, permission);
        return true;
    }
}
