// Stand-in for the Bukkit API type org.bukkit.event.inventory.InventoryClickEvent: only what this project calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final SlotType slotType;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, SlotType type, int rawSlot, ClickType click) {
        super(view);
        this.slotType = type;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public final HumanEntity getWhoClicked() {
        return this.transaction.getPlayer();
    }

    public int getRawSlot() {
        return this.rawSlot;
    }

    public SlotType getSlotType() {
        return this.slotType;
    }

    public ClickType getClick() {
        return this.click;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // A plain flag here; Bukkit stores cancellation as the event result, where cancelling sets
        // DENY.
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
