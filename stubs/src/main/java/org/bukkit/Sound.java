// Stand-in for the Bukkit API type org.bukkit.Sound: only what this project calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_PICKUP,
    ENTITY_VILLAGER_YES,
    ITEM_BOOK_PAGE_TURN,
    UI_BUTTON_CLICK
}
