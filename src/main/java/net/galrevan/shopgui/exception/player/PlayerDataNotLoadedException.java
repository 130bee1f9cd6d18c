package net.galrevan.shopgui.exception.player;

public class PlayerDataNotLoadedException extends Exception {
    public PlayerDataNotLoadedException(String playerName) {
        super("Data of player " + playerName + " is not loaded");
    }
}
