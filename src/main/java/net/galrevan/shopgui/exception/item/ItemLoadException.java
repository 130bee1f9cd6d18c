package net.galrevan.shopgui.exception.item;

/**
 * Thrown when a configured item is missing or invalid.
 */
public class ItemLoadException extends RuntimeException {
    /**
     * Unchecked, so item loaders need not declare it. Settings.loadItem catches it.
     */
    public ItemLoadException(String message) {
        super(message);
    }
}
