package net.galrevan.shopgui.gui.click;

public enum GuiClickAction {
    BUY,
    SELL,
    SELL_ALL
}
