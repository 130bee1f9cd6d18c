// Stand-in player of the stand-in server: inventory, held slot, permissions, world, level, messages and open view.
package standin.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final InventoryView craftingView = new StandInView(this, new StandInInventory(this, 5, "Crafting"));
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private String world = "world";
    private int level;
    private InventoryView view;

    public StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.randomUUID();
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        this.server.print("[" + this.name + "] " + message);
    }

    @Override
    public boolean hasPermission(String name) {
        // Only nodes added by addPermission count, for this world or with a null world; Bukkit
        // also applies default values and op status.
        return hasPermission(this.world, name);
    }

    public boolean hasPermission(String world, String node) {
        Set<String> worlds = this.permissions.get(node);
        return worlds != null && (worlds.contains(null) || worlds.contains(world));
    }

    public void addPermission(String world, String node) {
        this.permissions.computeIfAbsent(node, k -> new HashSet<>()).add(world);
        this.server.print("[permission] " + this.name + " given " + node + (world == null ? "" : " in " + world));
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return this.inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        return this.inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
        this.inventory.setItemInMainHand(item);
    }

    public int give(Material material, int amount) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < this.inventory.getSize() && amount > 0; i++) {
                ItemStack item = this.inventory.getItem(i);
                boolean fits = pass == 0 ? item != null && item.isSimilar(new ItemStack(material)) : item == null;
                int add = Math.min(amount, material.getMaxStackSize() - (item == null ? 0 : item.getAmount()));
                if (fits && add > 0) {
                    if (item == null) {
                        this.inventory.setItem(i, new ItemStack(material, add));
                    } else {
                        item.setAmount(item.getAmount() + add);
                    }
                    amount -= add;
                }
            }
        }
        return amount;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Fires only a close event for the replaced view; Bukkit also fires a cancellable
        // InventoryOpenEvent.
        if (this.view != null) {
            this.server.callEvent(new InventoryCloseEvent(this.view));
        }
        this.view = new StandInView(this, inventory);
        return this.view;
    }

    @Override
    public void closeInventory() {
        if (this.view != null) {
            this.server.callEvent(new InventoryCloseEvent(this.view));
            this.view = null;
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        return this.view == null ? this.craftingView : this.view;
    }

    /**
     * Empty here; Bukkit resends the inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    public boolean performCommand(String line) {
        if (this.server.runPluginCommand(this, line)) {
            return true;
        }
        sendMessage("Unknown command.");
        return false;
    }

    @Override
    public World getWorld() {
        String current = this.world;
        // A new World on each call, answering with the name held now; Bukkit returns the player's
        // actual world.
        return () -> current;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only prints the sound name; location, volume and pitch are ignored.
        this.server.print("[" + this.name + "] sound " + sound);
    }
}
