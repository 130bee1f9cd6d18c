package net.galrevan.shopgui.exception.player;

/**
 * Thrown when a player's data is not loaded.
 */
public class PlayerDataNotLoadedException extends Exception {
    /**
     * Checked. The message reads "Data of player <name> is not loaded".
     */
    public PlayerDataNotLoadedException(String playerName) {
        super("Data of player " + playerName + " is not loaded");
    }
}
