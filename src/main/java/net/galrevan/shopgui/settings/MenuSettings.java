/*
 * Loads one menu's layout from a configuration path (title, row count, whether button types are
 * replaced, a fill item and a list of buttons) and offers lookups over those buttons. The
 * constructor runs load once, and the getters then serve the parsed values. Every button lookup
 * scans the list in load order, so when two buttons share an id or slot the earlier one is
 * returned. getButton(int, String...) first narrows by id prefix, then picks by slot.
 */
package net.galrevan.shopgui.settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.exception.item.ItemLoadException;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class MenuSettings {
    private String name;
    private int rows;
    private boolean replaceButtonsType;
    private ItemStack fillItem;
    /**
     * Only loadGuiButton appends to it, once per button key whose item loads without error.
     */
    private List<GuiButton> buttons = new ArrayList<>();

    public MenuSettings(FileConfiguration config, String path) {
        this.load(config, path);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRows() {
        return this.rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public boolean isReplaceButtonsType() {
        return this.replaceButtonsType;
    }

    public void setReplaceButtonsType(boolean replaceButtonsType) {
        this.replaceButtonsType = replaceButtonsType;
    }

    public ItemStack getFillItem() {
        return this.fillItem;
    }

    public void setFillItem(ItemStack fillItem) {
        this.fillItem = fillItem;
    }

    public List<GuiButton> getButtons() {
        return this.buttons;
    }

    public void setButtons(List<GuiButton> buttons) {
        this.buttons = buttons;
    }

    /**
     * Each key is read relative to path: with path "menus.buy", the title comes from
     * "menus.buy.name" and defaults to an empty string.
     */
    private void load(FileConfiguration config, String path) {
        name = config.getString(path + ".name", "");


        // Use "size" if it is a positive multiple of 9, otherwise fall back to "rows"
        if (config.getInt(path + ".size") > 0 && config.getInt(path + ".size") % 9 == 0) {
            // A missing size reads as 0 and fails the check. Size 27 gives 3 rows, while size 20
            // falls through to the rows key, which defaults to 6.
            this.rows = config.getInt(path + ".size")/9;
        } else {
            this.rows = config.getInt(path + ".rows", 6);
        }

        replaceButtonsType = config.getBoolean(path + ".replaceButtonsType", false);

        // Air stays the fill item when no fillItem key exists or when loading it throws
        // ItemLoadException.
        fillItem = new ItemStack(Material.AIR, 1);
        if (config.get(path + ".fillItem") != null) {
            try {
                fillItem = ItemUtils.loadItemStackFromConfig(config, path + ".fillItem");
            } catch (ItemLoadException e) {

            }
        }

        // The fill item is resolved before buttons are built because loadGuiButton hands the
        // current fillItem to each button. A button whose item fails to load is logged and
        // skipped, and the remaining keys still load.
        if (config.getConfigurationSection(path + ".buttons") != null) {
            for (String buttonId : config.getConfigurationSection(path + ".buttons").getKeys(false)) {
                try {
                    loadGuiButton(config, path, buttonId);
                } catch (ItemLoadException e) {
                    ShopGuiPlugin.getInstance().warning("Error occurred when loading button " + path + " > " + buttonId + ", button not loaded: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Slot defaults to 0 and value to 1 when their keys are missing. The returned boolean comes
     * from List.add and is ignored by load.
     */
    private boolean loadGuiButton(FileConfiguration config, String path, String buttonId) {
        GuiButton guiButton = new GuiButton(
                config.getInt(path + ".buttons." + buttonId + ".slot"),
                buttonId,
                ItemUtils.loadItemStackFromConfig(config, path + ".buttons." + buttonId + ".item"),
                config.getInt(path + ".buttons." + buttonId + ".value", 1)
        );
        guiButton.setFillItem(fillItem);

        return buttons.add(guiButton);
    }

    public GuiButton getButton(String buttonId) {
        for (GuiButton guiButton : buttons) {
            if (guiButton.getId().equals(buttonId)) {
                return guiButton;
            }
        }

        return null;
    }

    /**
     * Searches the given collection, not this menu's own list, and returns null when no button has
     * that slot.
     */
    public GuiButton getButton(int slot, Collection<GuiButton> buttons) {
        for (GuiButton guiButton : buttons) {
            if (guiButton.getSlot() == slot) {
                return guiButton;
            }
        }

        return null;
    }

    /**
     * The break stops a button from being added twice when its id matches several prefixes, as
     * "buy10" does for "buy" and "buy1". With no prefixes the result is empty.
     */
    public List<GuiButton> getButtons(String... prefix) {
        List<String> prefixList = Arrays.asList(prefix);

        List<GuiButton> result = new ArrayList<>();
        for (GuiButton guiButton : buttons) {
            for (String prefixValue : prefixList) {
                if (guiButton.getId().startsWith(prefixValue)) {
                    result.add(guiButton);
                    break;
                }
            }
        }

        return result;
    }

    public GuiButton getButton(int slot, String... idPrefixes) {
        List<GuiButton> buttons = getButtons(idPrefixes);

        return getButton(slot, buttons);
    }
}
