/*
 * Holds one main menu entry, with its type, display item, slot, target shop id or special element.
 * It also holds two command lists that executeAllCommands dispatches for a given player.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenuItem {
    private ShopManager.MainMenuItemType type;
    private ItemStack item;
    private int slot;
    private String shopId;
    private GuiSpecialElement specialElement;
    private List<String> commandsOnClick;
    private List<String> commandsOnClickConsole;

    /**
     * Used for entries with no display item, so item stays null. Both constructors start with
     * empty command lists, so executeAllCommands has lists to iterate even when no commands are
     * configured.
     */
    public MainMenuItem(ShopManager.MainMenuItemType type, int slot) {
        this.type = type;
        this.slot = slot;
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
    }

    public MainMenuItem(ShopManager.MainMenuItemType type, ItemStack item, int slot) {
        this.type = type;
        this.item = item;
        this.slot = slot;
        this.commandsOnClick = new ArrayList<>();
        this.commandsOnClickConsole = new ArrayList<>();
    }

    public ShopManager.MainMenuItemType getType() {
        return this.type;
    }

    public void setType(ShopManager.MainMenuItemType type) {
        this.type = type;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getSlot() {
        return this.slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getShopId() {
        return this.shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public GuiSpecialElement getSpecialElement() {
        return this.specialElement;
    }

    public void setSpecialElement(GuiSpecialElement specialElement) {
        this.specialElement = specialElement;
    }

    public List<String> getCommandsOnClick() {
        return this.commandsOnClick;
    }

    public void setCommandsOnClick(List<String> commandsOnClick) {
        this.commandsOnClick = commandsOnClick;
    }

    public List<String> getCommandsOnClickConsole() {
        return this.commandsOnClickConsole;
    }

    public void setCommandsOnClickConsole(List<String> commandsOnClickConsole) {
        this.commandsOnClickConsole = commandsOnClickConsole;
    }

    /**
     * Runs every player command as the player, then every console command as the console sender,
     * each in list order. Each %PLAYER% is replaced with the player's name, so for a player named
     * abc, "give %PLAYER% diamond" becomes "give abc diamond". String.replace is case-sensitive,
     * so only the exact uppercase token is replaced.
     */
    public void executeAllCommands(Player player) {
        for (String commandOnClick : commandsOnClick) {
            Bukkit.dispatchCommand(player, commandOnClick.replace("%PLAYER%", player.getName()));
        }

        for (String commandOnClickConsole : commandsOnClickConsole) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandOnClickConsole.replace("%PLAYER%", player.getName()));
        }
    }
}
