/*
 * A Bukkit event that hands listeners the result of a completed shop transaction.
 */
package net.galrevan.shopgui.event;

import net.galrevan.shopgui.shop.ShopTransactionResult;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a shop transaction, with its result.
 */
public class ShopPostTransactionEvent extends Event {
    /**
     * Bukkit's event system needs the static getHandlerList alongside getHandlers, and both return
     * this one shared list.
     */
    private static final HandlerList handlers = new HandlerList();

    private ShopTransactionResult result;

    public ShopPostTransactionEvent(ShopTransactionResult result) {
        this.result = result;
    }

    public ShopTransactionResult getResult() {
        return this.result;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
