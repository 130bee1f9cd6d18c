package net.galrevan.shopgui.gui.element.special;

/**
 * The kinds of special GUI elements.
 */
public enum GuiSpecialElementType {
    /**
     * BALANCE is the only constant, so any switch over this type has a single case.
     */
    BALANCE
}
