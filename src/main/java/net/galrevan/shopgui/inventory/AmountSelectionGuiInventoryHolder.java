package net.galrevan.shopgui.inventory;

import net.galrevan.shopgui.core.BInventoryHolder;

public class AmountSelectionGuiInventoryHolder extends BInventoryHolder {
    public AmountSelectionGuiInventoryHolder(int size, String title) {
        super(size, title);
    }
}
