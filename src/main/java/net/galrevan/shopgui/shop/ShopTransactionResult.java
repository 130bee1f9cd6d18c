/*
 * Record of one buy or sell attempt: the action, its outcome, the item, the player, the amount and
 * the price. All are set once in the constructor and exposed through getters only.
 */
package net.galrevan.shopgui.shop;

import net.galrevan.shopgui.shop.ShopManager.ShopAction;

import org.bukkit.entity.Player;

/**
 * The outcome of a shop transaction.
 */
public class ShopTransactionResult {
    private ShopAction shopAction;
    private ShopTransactionResultType result;
    private ShopItem shopItem;
    private Player player;
    /**
     * Amount and price are stored exactly as the caller passed them; nothing here checks sign or
     * range.
     */
    private int amount;
    private double price;

    public ShopTransactionResult(ShopAction shopAction, ShopTransactionResultType result, ShopItem shopItem, Player player, int amount, double price) {
        this.shopAction = shopAction;
        this.result = result;
        this.shopItem = shopItem;
        this.player = player;
        this.amount = amount;
        this.price = price;
    }

    public ShopAction getShopAction() {
        return this.shopAction;
    }

    public ShopTransactionResultType getResult() {
        return this.result;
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

    public double getPrice() {
        return this.price;
    }

    /**
     * One SUCCESS value and ten failure kinds, five of which concern enchantment checks.
     */
    public enum ShopTransactionResultType {
        SUCCESS,
        FAILURE_CANCELLED,
        FAILURE_NO_MONEY,
        FAILURE_NO_ITEMS,
        FAILURE_FULL_INVENTORY,
        FAILURE_PERMISSION_ALREADY_HAVE,
        FAILURE_ENCHANTMENT_INAPPLICABLE,
        FAILURE_ENCHANTMENT_ALREADY_APPLIED,
        FAILURE_ENCHANTMENT_MAX_AMOUNT,
        FAILURE_ENCHANTMENT_LEVEL_DIFF,
        FAILURE_ENCHANTMENT_TOO_MANY_ITEMS
    }
}
