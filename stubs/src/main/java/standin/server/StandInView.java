// Stand-in inventory view of the stand-in server: a top inventory and the player who sees it.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Holds no bottom inventory, unlike Bukkit views.
 */
public class StandInView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public StandInView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    @Override
    public Inventory getTopInventory() {
        return this.top;
    }

    @Override
    public HumanEntity getPlayer() {
        return this.player;
    }

    @Override
    public String getTitle() {
        return ((StandInInventory) this.top).getTitle();
    }
}
