package net.galrevan.shopgui.economy;

/**
 * The kinds of money a shop can trade in.
 */
public enum EconomyType {
    /**
     * Order matters here, because EconomyManager falls back to the first present type in this
     * order.
     */
    VAULT,
    EXP
}
