package net.galrevan.shopgui.exception.item;

public class ItemLoadException extends RuntimeException {
    public ItemLoadException(String message) {
        super(message);
    }
}
