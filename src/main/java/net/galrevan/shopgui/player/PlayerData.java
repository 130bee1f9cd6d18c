/*
 * Per-player session state: the GUI currently open, a flag for a switch between GUIs, two click
 * times and a shop access flag. Every field starts null, false or zero and changes only through
 * the setters and resetOpenGui.
 */
package net.galrevan.shopgui.player;

import net.galrevan.shopgui.gui.gui.OpenGui;

/**
 * A player's open GUI, switching flag, last click times and shop access flag.
 */
public class PlayerData {
    private OpenGui openGui;
    private boolean switchingGui;
    /**
     * Click times are stored exactly as given; no unit or clock is applied here.
     */
    private long lastGuiClick;
    private long lastAmountSelectionGuiClick;
    private boolean allowAllShopsAccessFromCurrentGui;

    public OpenGui getOpenGui() {
        return this.openGui;
    }

    public void setOpenGui(OpenGui openGui) {
        this.openGui = openGui;
    }

    public boolean hasOpenGui() {
        return this.openGui != null;
    }

    /**
     * Also clears the all-shops access flag, so the flag never carries over to the next GUI;
     * setOpenGui alone leaves it untouched.
     */
    public void resetOpenGui() {
        this.openGui = null;
        this.allowAllShopsAccessFromCurrentGui = false;
    }

    public boolean isSwitchingGui() {
        return this.switchingGui;
    }

    public void setSwitchingGui(boolean switchingGui) {
        this.switchingGui = switchingGui;
    }

    public long getLastGuiClick() {
        return this.lastGuiClick;
    }

    public void setLastGuiClick(long lastGuiClick) {
        this.lastGuiClick = lastGuiClick;
    }

    public long getLastAmountSelectionGuiClick() {
        return this.lastAmountSelectionGuiClick;
    }

    public void setLastAmountSelectionGuiClick(long lastAmountSelectionGuiClick) {
        this.lastAmountSelectionGuiClick = lastAmountSelectionGuiClick;
    }

    public boolean isAllowAllShopsAccessFromCurrentGui() {
        return this.allowAllShopsAccessFromCurrentGui;
    }

    public void setAllowAllShopsAccessFromCurrentGui(boolean allowAllShopsAccessFromCurrentGui) {
        this.allowAllShopsAccessFromCurrentGui = allowAllShopsAccessFromCurrentGui;
    }
}
