package net.galrevan.shopgui.sound;

/**
 * The moments at which a sound plays.
 */
public enum SoundAction {
    MAIN_MENU_OPEN,
    SHOP_OPEN,
    /**
     * Each constant is read as the key "sounds.<NAME>" in config.yml, so renaming one changes the
     * config path.
     */
    SHOP_SWITCH_PAGE,
    SHOP_SELECT_ITEM,
    BUY_ITEM,
    SELL_ITEM,
    SELL_ALL_ITEM
}
