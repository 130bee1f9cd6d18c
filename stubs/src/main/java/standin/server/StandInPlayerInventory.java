// Stand-in player inventory of the stand-in server: 36 storage slots, held slot 0.
package standin.server;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public StandInPlayerInventory(HumanEntity player) {
        // Always 0 here, unlike Bukkit, which returns the player's selected hotbar slot (0 to 8).
        super(player, 36, "Inventory");
    }

    @Override
    public int getHeldItemSlot() {
        return 0;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(getHeldItemSlot());
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(getHeldItemSlot(), item);
    }
}
