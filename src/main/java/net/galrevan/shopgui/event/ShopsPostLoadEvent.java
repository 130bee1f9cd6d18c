package net.galrevan.shopgui.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once the main menu and the shops are loaded.
 */
public class ShopsPostLoadEvent extends Event {
    /**
     * Has no fields; it only signals that loading has finished.
     */
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
