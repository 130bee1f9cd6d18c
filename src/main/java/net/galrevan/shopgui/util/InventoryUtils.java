/*
 * Counts, removes and adds items over only the 36 storage slots (hotbar and main inventory), never
 * armour or off-hand. Counting and removal match with the ItemUtils.compareItemStacks flags;
 * carrying and adding use isSimilar and a caller-given stack size limit. canPlayerCarryItem and
 * addItemToInventory apply the same space rule, so checking first and then adding places the whole
 * amount. openInventory records the new GUI in PlayerData and keeps a switching flag raised while
 * the inventory changes.
 */
package net.galrevan.shopgui.util;

import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.player.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Helpers for the player's 36 storage slots and for opening the plug-in's GUIs.
 */
public class InventoryUtils {
    private static final int STORAGE_SIZE = 36;

    /**
     * Sums the amounts of every matching stack, e.g. 20 stone in one slot and 20 in another gives
     * 40.
     */
    public static int getPlayersItemAmount(Player player, ItemStack itemStack, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt) {
        int amount = 0;
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack != null && ItemUtils.compareItemStacks(stack, itemStack, compareMeta, compareModel, compareDamage, compareNbt)) {
                amount += stack.getAmount();
            }
        }

        return amount;
    }

    public static int getPlayersItemAmountInHand(Player player, ItemStack itemStack, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt) {
        ItemStack stack = player.getItemInHand();

        return ItemUtils.compareItemStacks(stack, itemStack, compareMeta, compareModel, compareDamage, compareNbt) ? stack.getAmount() : 0;
    }

    public static void removeItemFromPlayer(Player player, ItemStack itemStack, int amount, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt) {
        PlayerInventory inventory = player.getInventory();
        // Walks the slots in order and stops once the requested amount is taken. Stacks that fit
        // entirely are cleared and the last one is shrunk: taking 11 from a single 20-stone stack
        // leaves 9. If too few items match, the remainder is simply not removed and nothing
        // signals it.
        for (int i = 0; i < STORAGE_SIZE && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack != null && ItemUtils.compareItemStacks(stack, itemStack, compareMeta, compareModel, compareDamage, compareNbt)) {
                if (stack.getAmount() <= amount) {
                    amount -= stack.getAmount();
                    inventory.setItem(i, null);
                } else {
                    stack.setAmount(stack.getAmount() - amount);
                    amount = 0;
                }
            }
        }
    }

    public static void removeItemFromPlayersHand(Player player, ItemStack itemStack, int amount, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt) {
        ItemStack stack = player.getItemInHand();
        // Clears the hand when the amount covers the whole held stack, otherwise shrinks that
        // stack by the amount.
        if (stack.getAmount() <= amount) {
            player.setItemInHand(null);
        } else {
            stack.setAmount(stack.getAmount() - amount);
        }
    }

    /**
     * A null slot and an AIR slot both count as empty.
     */
    public static int countEmptyInventorySlots(Player player) {
        int emptySlots = 0;
        for (int i = 0; i < STORAGE_SIZE; i++) {
            if (isEmpty(player.getInventory().getItem(i))) {
                emptySlots++;
            }
        }

        return emptySlots;
    }

    /**
     * Each empty slot adds a full stackSizeLimit and each similar stack adds its remaining room.
     * With limit 64, one empty slot and a 60-stone stack give 64 + 4 = 68. A stack already above
     * the limit adds 0, not a negative number.
     */
    public static boolean canPlayerCarryItem(Player player, ItemStack itemStack, boolean compareMeta, boolean compareModel, boolean compareDamage, boolean compareNbt, int stackSizeLimit) {
        int space = 0;
        for (int i = 0; i < STORAGE_SIZE; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isEmpty(stack)) {
                space += stackSizeLimit;
            } else if (stack.isSimilar(itemStack)) {
                space += Math.max(0, stackSizeLimit - stack.getAmount());
            }
        }

        return space >= itemStack.getAmount();
    }

    public static void addItemToInventory(Player player, ItemStack itemStack, int stackSizeLimit) {
        PlayerInventory inventory = player.getInventory();
        int amount = itemStack.getAmount();
        // Tops up existing similar stacks below the limit first, then fills empty slots with at
        // most stackSizeLimit each. For example, 100 dirt with limit 64 goes into an empty
        // inventory as 64 and 36. Whatever still does not fit is not placed anywhere.
        for (int i = 0; i < STORAGE_SIZE && amount > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!isEmpty(stack) && stack.isSimilar(itemStack) && stack.getAmount() < stackSizeLimit) {
                int added = Math.min(amount, stackSizeLimit - stack.getAmount());
                stack.setAmount(stack.getAmount() + added);
                amount -= added;
            }
        }
        for (int i = 0; i < STORAGE_SIZE && amount > 0; i++) {
            if (isEmpty(inventory.getItem(i))) {
                // Cloning leaves the source stack untouched and gives each slot its own instance,
                // so later amount changes in one slot do not reach another.
                ItemStack stack = itemStack.clone();
                stack.setAmount(Math.min(amount, stackSizeLimit));
                inventory.setItem(i, stack);
                amount -= stack.getAmount();
            }
        }
    }

    public static boolean compareInventories(Inventory a, Inventory b) {
        // Identity: two pages with the same items are still different GUIs.
        return a.equals(b);
    }

    public static void openInventory(Player player, PlayerData playerData, Inventory inventory, OpenGui gui) {
        // Opening an inventory while another is open closes the old one and fires a close event.
        // The switching flag is true for that moment and is cleared only after the new GUI and its
        // inventory are recorded.
        playerData.setSwitchingGui(true);
        player.openInventory(inventory);
        playerData.setOpenGui(gui);
        gui.setInventory(inventory);
        playerData.setSwitchingGui(false);
    }

    public static void updateInventory(Player player, PlayerData playerData) {
        player.updateInventory();
    }

    /**
     * Empty means a null slot or an AIR stack.
     */
    private static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType() == Material.AIR;
    }
}
