/*
 * A cancellable Bukkit event holding the action, item, player, amount and price of a pending
 * transaction. Amount and price have setters, so listeners can replace them. cancelled starts
 * false.
 */
package net.galrevan.shopgui.event;

import net.galrevan.shopgui.shop.ShopItem;
import net.galrevan.shopgui.shop.ShopManager.ShopAction;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a shop transaction; may be cancelled, its amount and price changed.
 */
public class ShopPreTransactionEvent extends Event implements Cancellable {
    /**
     * Shared by all instances; Bukkit needs the static getHandlerList to register listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    private ShopAction shopAction;
    private ShopItem shopItem;
    private Player player;
    private int amount;
    private double price;
    private boolean cancelled;

    public ShopPreTransactionEvent(ShopAction shopAction, ShopItem shopItem, Player player, int amount, double price) {
        this.shopAction = shopAction;
        this.shopItem = shopItem;
        this.player = player;
        this.amount = amount;
        this.price = price;
    }

    public ShopAction getShopAction() {
        return this.shopAction;
    }

    public ShopItem getShopItem() {
        return this.shopItem;
    }

    public Player getPlayer() {
        return this.player;
    }

    public int getAmount() {
        return this.amount;
    }

    /**
     * Stores the value as given, without range checks; setPrice does the same.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
