package net.galrevan.shopgui.util;

/**
 * Minecraft versions to compare the server's with.
 */
public enum NmsVersion {
    /**
     * Names must stay "v1_<minor>", because isNmsVersionAtLeast parses the text after "v1_".
     */
    v1_8,
    v1_9,
    v1_10,
    v1_11,
    v1_12,
    v1_13,
    v1_14,
    v1_15,
    v1_16
}
