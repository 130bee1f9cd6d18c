package net.galrevan.shopgui.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopsPostLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
