package net.galrevan.shopgui.gui.element.special;

public enum GuiSpecialElementType {
    BALANCE
}
