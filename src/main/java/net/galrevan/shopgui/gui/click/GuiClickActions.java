/*
 * Builds the table that decides which click types trigger buy, sell or sell-all. load can seed the
 * defaults and then applies each config entry on top of them. getGuiClickAction returns null for
 * an unmapped click; hasClickType tells those clicks apart.
 */
package net.galrevan.shopgui.gui.click;

import java.util.EnumMap;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;

/**
 * Click types mapped to shop click actions.
 */
public class GuiClickActions {
    private Map<ClickType, GuiClickAction> clickActions = new EnumMap<>(ClickType.class);

    public void load(ConfigurationSection section, boolean useDefaults) {
        // Cleared so that a reload replaces entries rather than merging them.
        this.clickActions.clear();
        if (useDefaults) {
            this.clickActions.put(ClickType.LEFT, GuiClickAction.BUY);
            this.clickActions.put(ClickType.RIGHT, GuiClickAction.SELL);
            this.clickActions.put(ClickType.MIDDLE, GuiClickAction.SELL_ALL);
        }

        if (section == null) {
            return;
        }

        // Keys and values are upper-cased, so "shift_left: sell" maps SHIFT_LEFT to SELL, and an
        // entry for LEFT overrides the default.
        for (String key : section.getKeys(false)) {
            try {
                this.clickActions.put(ClickType.valueOf(key.toUpperCase()), GuiClickAction.valueOf(section.getString(key).toUpperCase()));
            } catch (NullPointerException | IllegalArgumentException ex) {
                ShopGuiPlugin.getInstance().warning("Invalid click action '" + key + ": " + section.getString(key) + "', skipped.");
            }
        }
    }

    public boolean hasClickType(ClickType clickType) {
        return this.clickActions.containsKey(clickType);
    }

    public GuiClickAction getGuiClickAction(ClickType clickType) {
        return this.clickActions.get(clickType);
    }
}
