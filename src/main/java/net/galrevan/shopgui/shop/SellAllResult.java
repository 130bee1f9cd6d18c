/*
 * Pairs one shop item with the quantity sold and the price paid in a sell-all. Quantity and price
 * have setters, so totals can be updated in place, while the item stays fixed.
 */
package net.galrevan.shopgui.shop;

/**
 * What a sell-all sold of one shop item, and for how much.
 */
public class SellAllResult {
    private ShopItem shopItem;
    private int quantity;
    private double price;

    public SellAllResult(ShopItem shopItem, int quantity, double price) {
        this.shopItem = shopItem;
        this.quantity = quantity;
        this.price = price;
    }

    public ShopItem getShopItem() {
        return this.shopItem;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
