package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

/**
 * Holder of the amount selection dialogs.
 */
public class AmountSelectionGuiInventoryHolder extends BInventoryHolder {
    /**
     * Adds nothing to BInventoryHolder; only its class tells it apart from the other holders.
     */
    public AmountSelectionGuiInventoryHolder(int size, String title) {
        super(size, title);
    }
}
