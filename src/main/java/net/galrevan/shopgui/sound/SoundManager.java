/*
 * Maps each SoundAction to a Bukkit Sound, read once at construction from "sounds.<ACTION>.sound",
 * and plays it for one player on request. Names that match no Sound constant are reported as
 * warnings and skipped. Volume and pitch are not cached: they are read from the kept configuration
 * on every play.
 */
package net.galrevan.shopgui.sound;

import java.util.EnumMap;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Plays the sound config.yml names for an action.
 */
public class SoundManager {
    private FileConfiguration config;
    private Map<SoundAction, Sound> sounds = new EnumMap<>(SoundAction.class);

    public SoundManager(FileConfiguration config) {
        this.config = config;

        // An action with no sound key is left out of the map, and playSound then plays nothing for
        // it.
        for (SoundAction action : SoundAction.values()) {
            String soundName = config.getString("sounds." + action + ".sound");
            if (soundName == null) {
                continue;
            }

            try {
                // Upper-casing lets a lower-case name in config.yml match the enum constant, so
                // "block_chest_open" resolves to BLOCK_CHEST_OPEN.
                this.sounds.put(action, Sound.valueOf(soundName.toUpperCase()));
            } catch (IllegalArgumentException ex) {
                ShopGuiPlugin.getInstance().warning("Invalid sound '" + soundName + "' set for sounds > " + action + " (config.yml), sound not loaded.");
            }
        }
    }

    public void playSound(Player player, SoundAction action) {
        Sound sound = this.sounds.get(action);
        if (sound != null) {
            // The sound plays at the player's own location. Volume and pitch default to 1 when
            // their keys are missing, and the doubles are narrowed to float for the Bukkit call.
            player.playSound(player.getLocation(), sound, (float) this.config.getDouble("sounds." + action + ".volume", 1), (float) this.config.getDouble("sounds." + action + ".pitch", 1));
        }
    }
}
