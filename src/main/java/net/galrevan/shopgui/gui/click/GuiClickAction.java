package net.galrevan.shopgui.gui.click;

/**
 * What a click on a shop item does.
 */
public enum GuiClickAction {
    /**
     * Config values match these names in any case, e.g. "sell_all".
     */
    BUY,
    SELL,
    SELL_ALL
}
