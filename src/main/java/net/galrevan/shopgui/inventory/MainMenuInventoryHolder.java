/*
 * A distinct holder type for the main menu; it only passes size and title to BInventoryHolder.
 */
package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

/**
 * Holder of the main menu.
 */
public class MainMenuInventoryHolder extends BInventoryHolder {
    public MainMenuInventoryHolder(int size, String title) {
        super(size, title);
    }
}
