// Stand-in inventory view of the stand-in server: a top inventory over the player's own.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInView extends InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public StandInView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public Inventory getTopInventory() {
        return this.top;
    }

    @Override
    public Inventory getBottomInventory() {
        return this.bottom;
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
