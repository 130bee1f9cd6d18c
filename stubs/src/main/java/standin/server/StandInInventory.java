// Stand-in inventory of the stand-in server: slots hold clones, getItem returns the stored stack.
package standin.server;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public int getSize() {
        return this.items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = this.items[index];
        return item == null || item.getAmount() <= 0 || item.getType().isAir() ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        this.items[index] = item == null ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[this.items.length];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public InventoryHolder getHolder() {
        return this.holder;
    }
}
