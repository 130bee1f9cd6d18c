/*
 * A distinct holder type for shop pages; it only passes size and title to BInventoryHolder.
 */
package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

/**
 * Holder of a shop page.
 */
public class ShopInventoryHolder extends BInventoryHolder {
    public ShopInventoryHolder(int size, String title) {
        super(size, title);
    }
}
