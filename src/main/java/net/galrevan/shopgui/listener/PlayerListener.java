/*
 * Connects players' data loading to join and quit, and turns clicks in the plugin's menus into
 * shop actions. Join loads a player's PlayerData and quit unloads it. The close and click handlers
 * only act on players whose data is loaded and who have an open GUI recorded. Each accepted click
 * is cancelled, rate-limited and dispatched on the open GUI's menu type. Shop-menu clicks resolve
 * an item and a click action, then either run a transaction through the shop manager or open an
 * amount-selection GUI. Enchantment and permission purchases are carried out here, each framed by
 * pre- and post-transaction events.
 */
package net.galrevan.shopgui.listener;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.cache.permission.PermissionCache;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.core.BInventoryHolder;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.exception.player.PlayerDataNotLoadedException;
import net.galrevan.shopgui.gui.click.GuiClickAction;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.gui.gui.AmountSelectionBulkGui;
import net.galrevan.shopgui.gui.gui.AmountSelectionGui;
import net.galrevan.shopgui.gui.gui.OpenGui;
import net.galrevan.shopgui.gui.gui.OpenGui.MenuType;
import net.galrevan.shopgui.gui.gui.ShopGui;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.shop.MainMenuItem;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopItem;
import net.galrevan.shopgui.shop.ShopItemPermission;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.ShopTransactionResult;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;
import net.galrevan.shopgui.sound.SoundAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as a Bukkit listener. It keeps no per-player state of its own and reads and writes
 * all click and GUI state through PlayerData.
 */
public class PlayerListener implements Listener {
    /**
     * Plugin instance that supplies the player, shop and sound managers, the permission backend,
     * the enabled-permissions flag and the log output.
     */
    private ShopGuiPlugin main;

    public PlayerListener(ShopGuiPlugin main) {
        this.main = main;
    }

    /**
     * Starts loading the joining player's data. Both callback branches are empty, so nothing
     * reacts here to the outcome. The other handlers check isPlayerLoaded instead.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        main.getPlayerManager().loadData(p, new Callback<PlayerData>() {
            @Override
            public void onSuccess(PlayerData playerData) {
            }

            @Override
            public void onFailure(PlayerData playerData) {
            }
        });
    }

    /**
     * Unloads the leaving player's data. After that, the close and click handlers return early for
     * this player because of their isPlayerLoaded checks.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        main.getPlayerManager().unloadData(p);
    }

    /**
     * Runs at HIGHEST priority, after handlers of lower priority have seen the close.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(InventoryCloseEvent event) {
        Player p = (Player) event.getPlayer();

        if (!main.getPlayerManager().isPlayerLoaded(p)) {
            return;
        }

        // getPlayerData signals missing data with PlayerDataNotLoadedException, so that case also
        // ends the handler quietly.
        PlayerData playerData = null;
        try {
            playerData = main.getPlayerManager().getPlayerData(p);
        } catch (PlayerDataNotLoadedException ex) {
            return;
        }

        // Closing an inventory that is not one of this plugin's recorded GUIs needs no cleanup.
        if (!playerData.hasOpenGui()) {
            return;
        }

        // When the close comes from replacing one plugin GUI with another, the open-GUI record is
        // left in place for the new screen. Only other closes refresh the player's inventory and
        // clear the record, so a later click is no longer routed to a stale GUI.
        if (!playerData.isSwitchingGui()) {
            InventoryUtils.updateInventory(p, playerData);
            playerData.resetOpenGui();
        }
    }

    /**
     * Runs at HIGHEST priority with ignoreCancelled false, so it still handles clicks that other
     * listeners have already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        Player p = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        ClickType clickType = event.getClick();

        // Any click in an inventory held by BInventoryHolder is cancelled before the other checks.
        // Items therefore cannot be taken out even when the click ends up ignored, for example
        // when no GUI is recorded or the click lands outside the window.
        if (event.getInventory().getHolder() instanceof BInventoryHolder) {

            event.setCancelled(true);
        }

        // Clicks outside the inventory window carry no usable slot and are dropped.
        if (event.getSlotType() == SlotType.OUTSIDE) return;

        if (!main.getPlayerManager().isPlayerLoaded(p)) {
            return;
        }

        PlayerData playerData = null;
        try {
            playerData = main.getPlayerManager().getPlayerData(p);
        } catch (PlayerDataNotLoadedException ex) {
            return;
        }

        if (!playerData.hasOpenGui()) {
            return;
        }


        // A zero timestamp means no GUI click has been recorded yet. Example: with a cooldown of
        // 200 ms and a last click at 1000, a click at 1150 gives 150 < 200, so it is cancelled and
        // the timestamp stays at 1000. A click at 1250 passes and becomes the new timestamp. Rapid
        // clicking therefore cannot push the window forward.
        if (playerData.getLastGuiClick() != 0) {
            if (System.currentTimeMillis() - playerData.getLastGuiClick() < Settings.guiClickCooldown) {
                event.setCancelled(true);
                return;
            }
        }
        // From this point every click in a recorded GUI is cancelled, whatever the holder. This
        // includes clicks in the player's own inventory slots below the menu.
        event.setCancelled(true);
        playerData.setLastGuiClick(System.currentTimeMillis());

        OpenGui openGui = playerData.getOpenGui();

        // The raw slot is passed on, so slots at or beyond the top inventory's size belong to the
        // player's own inventory. Any menu type not listed here is handled as the main menu.
        switch (openGui.getType()) {
            case AMOUNT_SELECTION:
                clickAmountSelectionGui(p, slot, playerData, openGui);
                break;
            case AMOUNT_SELECTION_BULK_BUY:
                clickAmountSelectionBulkBuyGui(p, slot, playerData, openGui);
                break;
            case AMOUNT_SELECTION_BULK_SELL:
                clickAmountSelectionBulkSellGui(p, slot, playerData, openGui);
                break;
            case SHOP:
                clickShopGui(p, slot, clickType, playerData, openGui);
                break;
            default:
                clickMainGui(p, slot);
                break;
        }
    }

    /**
     * Handles a click in a paged shop view. getShopInventory maps page numbers to inventories, and
     * the page stored on the ShopGui decides which items the slots resolve to.
     */
    private void clickShopGui(Player p, int slot, ClickType clickType, PlayerData playerData, OpenGui openGui) {
        ShopGui shopGui = (ShopGui) openGui;
        Shop shop = shopGui.getShop();
        int currentPage = shopGui.getCurrentPage();

        // Raw slots at or past the current page's size are in the player's inventory. Example: on
        // a 54-slot page, raw slot 60 is ignored.
        if (slot >= shopGui.getShopInventory().get(currentPage).getSize()) return;

        // Go-back is checked first, so it wins if a page button shares its slot. A page button
        // only acts when the neighbouring page exists in the map. Otherwise the click falls
        // through to the item lookup for that slot.
        if (slot == shop.getButtonGoBack().getSlot()) {
            //Go back to main menu
            main.getShopManager().openMainMenu(p, playerData.isAllowAllShopsAccessFromCurrentGui());
            return;
        } else if (slot == shop.getButtonPreviousPage().getSlot() && shopGui.getShopInventory().containsKey(currentPage - 1)) {
            //Open previous page
            main.getSoundManager().playSound(p, SoundAction.SHOP_SWITCH_PAGE);
            // The new page is stored on the same ShopGui before reopening. Later clicks then
            // resolve items against the page now shown, and the reopen keeps this object as the
            // open GUI.
            currentPage--;
            shopGui.setCurrentPage(currentPage);
            InventoryUtils.openInventory(p, playerData, shopGui.getShopInventory().get(currentPage), openGui);
            return;
        } else if (slot == shop.getButtonNextPage().getSlot() && shopGui.getShopInventory().containsKey(currentPage + 1)) {
            //Open next page
            main.getSoundManager().playSound(p, SoundAction.SHOP_SWITCH_PAGE);
            currentPage++;
            shopGui.setCurrentPage(currentPage);
            InventoryUtils.openInventory(p, playerData, shopGui.getShopInventory().get(currentPage), openGui);
            return;
        }

        // Items are looked up by page and slot. An empty slot ends handling.
        if (shop.getShopItem(currentPage, slot) == null) return;

        ShopItem shopItem = shop.getShopItem(currentPage, slot);
        // Access is checked before any click commands, sound or transaction, so items the player
        // lacks access to do nothing further here.
        if (!shop.hasAccessToItem(p, shopItem, true)) {
            return;
        }

        //Execute custom commands if defined
        for (String command : shopItem.getCommandsOnClick()) {
            // Click commands run as the player, with %PLAYER% replaced by the player's name. They
            // run before the click action is resolved. They therefore still run when no action is
            // bound to this click type, or when the item turns out not to be buyable or sellable.
            Bukkit.dispatchCommand(p, command.replace("%PLAYER%", p.getName()));
        }
        // Console commands follow the player's own commands and use the same %PLAYER%
        // substitution.
        for (String command : shopItem.getCommandsOnClickConsole()) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%PLAYER%", p.getName()));
        }

        main.getSoundManager().playSound(p, SoundAction.SHOP_SELECT_ITEM);

        // A clone is handed to the purchase flows so that amount changes made in selection GUIs do
        // not alter the shop's placeholder. Its amount is the quantity used when a transaction
        // runs without a GUI.
        ItemStack itemStackClone = shopItem.getPlaceholder().clone();


        GuiClickAction guiClickAction = null;

        // A shop's own click bindings take precedence over the global ones. If neither maps this
        // click type, the click ends after the commands and sound above.
        if (shop.getGuiClickActions().hasClickType(clickType)) {
            guiClickAction = shop.getGuiClickActions().getGuiClickAction(clickType);
        } else if (Settings.clickActions.hasClickType(clickType)) {
            guiClickAction = Settings.clickActions.getGuiClickAction(clickType);
        }

        if (guiClickAction == null) {
            return;
        }

        // BUY branches on item type. SELL and SELL_ALL only apply to ITEM entries. Any other
        // action and type combination does nothing.
        if (guiClickAction == GuiClickAction.BUY) {
            if (shopItem.getType() == ShopManager.ItemType.ITEM) {
                clickBuyItem(p, playerData, shopItem, itemStackClone);
            } else if (shopItem.getType() == ShopManager.ItemType.PERMISSION) {
                clickBuyPermission(p, shopGui, shopItem);
            } else if (shopItem.getType() == ShopManager.ItemType.ENCHANTMENT) {
                clickBuyEnchantment(p, shopItem);
            } else if (shopItem.getType() == ShopManager.ItemType.COMMAND) {
                clickBuyCommand(p, playerData, shopItem, itemStackClone);
            }
        } else if (guiClickAction == GuiClickAction.SELL && shopItem.getType() == ShopManager.ItemType.ITEM) {
            clickSellItem(p, playerData, shopItem, itemStackClone);
        } else if (guiClickAction == GuiClickAction.SELL_ALL && shopItem.getType() == ShopManager.ItemType.ITEM) {
            // Sell-all is silently ignored when disabled globally. A negative sell price marks the
            // item as unsellable and produces a message instead.
            if (!Settings.enableSellAll) {
                return;
            }
            if (shopItem.getSellPrice(p) < 0) {
                p.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
                return;
            }
            clickSellAllItem(p, shopItem);
        }
    }

    /**
     * Main-menu items are looked up by raw slot only. A click counts only if a main-menu item is
     * registered at that slot.
     */
    private void clickMainGui(Player p, int slot) {
        if (main.getShopManager().getMainMenuItemBySlot(slot) == null) {
            return;
        }

        MainMenuItem mainMenuItem = main.getShopManager().getMainMenuItemBySlot(slot);
        if (mainMenuItem.getType() == ShopManager.MainMenuItemType.SHOP) {
            String shopId = mainMenuItem.getShopId();

            //Execute item commands if player has the permission to open the shop
            if (PermissionCache.hasPermission(p, "shopguiplus.shops." + shopId)) {
                mainMenuItem.executeAllCommands(p);
            }

            main.getShopManager().openShopMenu(p, shopId, true);

        } else if (mainMenuItem.getType() == ShopManager.MainMenuItemType.DUMMY) {
            mainMenuItem.executeAllCommands(p);
        }
    }

    /**
     * Bulk sell menu. Quantities here are whole stacks, and the menu's buttons come from its own
     * menu settings.
     */
    private void clickAmountSelectionBulkSellGui(Player p, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionBulkGui guiBulk = (AmountSelectionBulkGui) openGui;
        if (slot == guiBulk.getMenuSettings().getButton("cancel").getSlot()) {
            // If the bulk menu was reached from the single amount menu, cancel goes back through
            // clickSellItem. That repeats the price and GUI checks and normally reopens the single
            // amount selection. If the bulk menu opened directly, cancel returns to the shop or
            // closes the inventory.
            if (!Settings.openBulkGuiImmediately) {
                clickSellItem(p, playerData, guiBulk.getShopItem(), guiBulk.getItemStack());
            } else {
                if (Settings.returnToShop) {
                    main.getShopManager().openShopMenu(p, guiBulk.getShop(), false);
                } else {
                    p.closeInventory();
                }
            }

            return;
        }

        // Only a button of type sell at the clicked slot counts. Any other slot ends handling.
        GuiButton guiButton = guiBulk.getMenuSettings().getButton(slot, "sell");
        if (guiButton == null) {
            return;
        }

        // The quantity is the button value times the item's max stack size. Example: a value of 3
        // on an item that stacks to 64 sells 192.
        main.getShopManager().handleItemSell(p, guiBulk.getShopItem(), guiButton.getValue() * guiBulk.getShopItem().getMaxStackSize(), true, true);

        // With quick buy/sell on, the bulk menu stays open for repeated clicks. Otherwise the
        // player returns to the shop or the inventory closes.
        if (!Settings.quickBuySell) {
            if (Settings.returnToShop) {
                main.getShopManager().openShopMenu(p, guiBulk.getShop(), false);
            } else {
                p.closeInventory();
            }
        }
    }

    /**
     * Bulk buy menu, mirroring the sell version but with buy buttons and purchases.
     */
    private void clickAmountSelectionBulkBuyGui(Player p, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionBulkGui guiBulk = (AmountSelectionBulkGui) openGui;
        if (slot == guiBulk.getMenuSettings().getButton("cancel").getSlot()) {
            if (!Settings.openBulkGuiImmediately) {
                // Cancel goes back through clickBuyItem, which repeats the price and GUI checks
                // and normally reopens the single amount selection.
                clickBuyItem(p, playerData, guiBulk.getShopItem(), guiBulk.getItemStack());
            } else {
                if (Settings.returnToShop) {
                    main.getShopManager().openShopMenu(p, guiBulk.getShop(), false);
                } else {
                    p.closeInventory();
                }
            }

            return;
        }

        GuiButton guiButton = guiBulk.getMenuSettings().getButton(slot, "buy");
        if (guiButton == null) {
            return;
        }

        // Example: a button value of 2 on an item that stacks to 16 buys 32.
        main.getShopManager().handleItemBuy(p, guiBulk.getShopItem(), guiButton.getValue() * guiBulk.getShopItem().getMaxStackSize(), true);

        if (!Settings.quickBuySell) {
            if (Settings.returnToShop) {
                main.getShopManager().openShopMenu(p, guiBulk.getShop(), false);
            } else {
                p.closeInventory();
            }
        }
    }

    /**
     * Single amount menu. Its buttons come from the global amount-selection settings, not from
     * per-menu settings.
     */
    private void clickAmountSelectionGui(Player p, int slot, PlayerData playerData, OpenGui openGui) {
        AmountSelectionGui gui = (AmountSelectionGui) openGui;
        // Slots in the player's own inventory are ignored.
        if (slot >= gui.getInventory().getSize()) return;

        // When enabled, a click within 100 ms of the recorded amount-selection click is ignored,
        // on top of the general cooldown. That timestamp is not updated in this method.
        if (Settings.enableAmountSelectionFix) {
            if (playerData.getLastAmountSelectionGuiClick() != 0) {
                if (System.currentTimeMillis() - playerData.getLastAmountSelectionGuiClick() <= 100) {
                    return;
                }
            }
        }


        // The item's max stack size is the upper bound for the amount, and 1 is the lower bound.
        int maxStackSize = gui.getShopItem().getMaxStackSize();

        // Buttons are matched in this order, so the first match wins if two share a slot. Steps
        // that would leave the range are dropped, not clamped. Example: at 5, remove10 gives -5 <
        // 1, so the amount stays 5. At 60 with a max of 64, add10 gives 70 > 64, so it stays 60.
        if (slot == Settings.amountSelectionGUISettings.getButton("set1").getSlot()) {
            gui.setItemAmount(playerData, 1);
        } else if (slot == Settings.amountSelectionGUISettings.getButton("remove10").getSlot()) {
            if (gui.getItemAmount() - 10 >= 1) {
                gui.setItemAmount(playerData, gui.getItemAmount() - 10);
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("remove1").getSlot()) {
            if (gui.getItemAmount() - 1 >= 1) {
                gui.setItemAmount(playerData, gui.getItemAmount() - 1);
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("add1").getSlot()) {
            if (gui.getItemAmount() + 1 <= maxStackSize) {
                gui.setItemAmount(playerData, gui.getItemAmount() + 1);
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("add10").getSlot()) {
            if (gui.getItemAmount() + 10 <= maxStackSize) {
                gui.setItemAmount(playerData, gui.getItemAmount() + 10);
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("set64").getSlot()) {
            // Despite the button name, this sets the amount to the item's own max stack size, for
            // example 16 for an item that stacks to 16.
            gui.setItemAmount(playerData, maxStackSize);
        } else if (slot == Settings.amountSelectionGUISettings.getButton("confirm").getSlot()) {
            // The quantity comes from the GUI's item stack. A buy handles ITEM and COMMAND
            // entries, and other types buy nothing. A sell always goes to the item sell handler.
            if (gui.getActionType() == ShopManager.ShopAction.BUY) {
                if (gui.getShopItem().getType() == ShopManager.ItemType.ITEM) {
                    main.getShopManager().handleItemBuy(p, gui.getShopItem(), gui.getItemStack().getAmount(), true);
                } else if (gui.getShopItem().getType() == ShopManager.ItemType.COMMAND) {
                    main.getShopManager().handleCommandBuy(p, gui.getShopItem(), gui.getItemStack().getAmount(), true);
                }
            } else if (gui.getActionType() == ShopManager.ShopAction.SELL) {
                main.getShopManager().handleItemSell(p, gui.getShopItem(), gui.getItemStack().getAmount(), true, true);
            }

            if (!Settings.quickBuySell) {
                if (Settings.returnToShop) {
                    main.getShopManager().openShopMenu(p, gui.getShop(), false);
                } else {
                    p.closeInventory();
                }
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()) {
            if (gui.getActionType() != ShopManager.ShopAction.SELL) {
                return;
            }
            main.getShopManager().handleItemSellAll(p, gui.getShopItem(), true);

            if (Settings.returnToShop) {
                main.getShopManager().openShopMenu(p, gui.getShop(), false);
            } else {
                p.closeInventory();
            }
        } else if (slot == Settings.amountSelectionGUISettings.getButton("cancel").getSlot()) {
            if (Settings.returnToShop) {
                main.getShopManager().openShopMenu(p, gui.getShop(), false);
            } else {
                p.closeInventory();
            }
        } else {
            // The upgrade to a bulk menu needs an ITEM entry, a matching action and the buymore or
            // sellmore permission. The new menu gets the current item stack and replaces this one
            // as the open GUI.
            if (gui.getShopItem().getType() == ShopManager.ItemType.ITEM) {
                if (gui.getActionType() == ShopManager.ShopAction.BUY && slot == Settings.amountSelectionGUISettings.getButton("buyMore").getSlot()
                        && PermissionCache.hasPermission(p, "shopguiplus.buymore")) {
                    AmountSelectionBulkGui bulkGui = new AmountSelectionBulkGui(p, playerData, MenuType.AMOUNT_SELECTION_BULK_BUY, gui.getShop(),
                            ShopManager.ShopAction.BUY, gui.getShopItem(), gui.getItemStack(), Settings.amountSelectionGUISettingsBulkBuy);
                    InventoryUtils.openInventory(p, playerData, bulkGui.getInventory(), bulkGui);
                } else if (gui.getActionType() == ShopManager.ShopAction.SELL && slot == Settings.amountSelectionGUISettings.getButton("sellMore").getSlot()
                        && PermissionCache.hasPermission(p, "shopguiplus.sellmore")) {
                    AmountSelectionBulkGui bulkGui = new AmountSelectionBulkGui(p, playerData, MenuType.AMOUNT_SELECTION_BULK_SELL, gui.getShop(),
                            ShopManager.ShopAction.SELL, gui.getShopItem(), gui.getItemStack(), Settings.amountSelectionGUISettingsBulkSell);
                    InventoryUtils.openInventory(p, playerData, bulkGui.getInventory(), bulkGui);
                }
            }
        }
    }


    /**
     * Starts a buy of an ITEM entry: it either buys at once or opens the appropriate amount menu.
     */
    private void clickBuyItem(Player p, PlayerData playerData, ShopItem shopItem, ItemStack itemStackClone) {
        Shop shop = shopItem.getShop();

        // A negative buy price marks the item as not buyable.
        if (shopItem.getBuyPrice(p) < 0) {
            p.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTBUY.toString());
            return;
        }

        // If the buy GUI is off globally or for this shop, the placeholder's amount is bought
        // immediately.
        if (!Settings.enableBuyGUI || !shop.isEnableBuyGUI()) {
            main.getShopManager().handleItemBuy(p, shopItem, itemStackClone.getAmount(), true);
            return;
        }

        // With the bulk menu set to open immediately, the buymore permission is required, and
        // without it the player only gets a no-access message. Otherwise the single amount menu
        // opens.
        if (Settings.openBulkGuiImmediately) {
            if (PermissionCache.hasPermission(p, "shopguiplus.buymore")) {
                AmountSelectionBulkGui gui = new AmountSelectionBulkGui(
                        p, playerData, MenuType.AMOUNT_SELECTION_BULK_BUY, shop, ShopManager.ShopAction.BUY, shopItem, itemStackClone,
                        Settings.amountSelectionGUISettingsBulkBuy);

                InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
            } else {
                p.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui gui = new AmountSelectionGui(
                    p, playerData, MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.BUY, shopItem, itemStackClone);

            InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
        }
    }

    /**
     * Sell counterpart of clickBuyItem. It uses the sell price, the sell GUI flags and the
     * sellmore permission.
     */
    private void clickSellItem(Player p, PlayerData playerData, ShopItem shopItem, ItemStack itemStackClone) {
        Shop shop = shopItem.getShop();

        if (shopItem.getSellPrice(p) < 0) {
            p.sendMessage(Lang.PREFIX + Lang.MSG_ITEM_CANNOTSELL.toString());
            return;
        }

        if (!Settings.enableSellGUI || !shop.isEnableSellGUI()) {
            main.getShopManager().handleItemSell(p, shopItem, itemStackClone.getAmount(), true, true);
            return;
        }

        if (Settings.openBulkGuiImmediately) {
            if (PermissionCache.hasPermission(p, "shopguiplus.sellmore")) {
                AmountSelectionBulkGui gui = new AmountSelectionBulkGui(
                        p, playerData, MenuType.AMOUNT_SELECTION_BULK_SELL, shop, ShopManager.ShopAction.SELL, shopItem, itemStackClone,
                        Settings.amountSelectionGUISettingsBulkSell);

                InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
            } else {
                p.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui gui = new AmountSelectionGui(
                    p, playerData, MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.SELL, shopItem, itemStackClone);

            InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
        }
    }

    /**
     * Delegates to the shop manager's sell-all without further checks. The caller has already
     * tested the setting and the sell price.
     */
    private void clickSellAllItem(Player p, ShopItem shopItem) {
        main.getShopManager().handleItemSellAll(p, shopItem, true);
    }

    /**
     * Same routing as clickBuyItem for COMMAND entries, except that no buy-price check happens
     * here before buying or opening a menu.
     */
    private void clickBuyCommand(Player p, PlayerData playerData, ShopItem shopItem, ItemStack itemStackClone) {
        Shop shop = shopItem.getShop();
        if (!Settings.enableBuyGUI || !shop.isEnableBuyGUI()) {
            main.getShopManager().handleCommandBuy(p, shopItem, itemStackClone.getAmount(), true);
            return;
        }

        if (Settings.openBulkGuiImmediately) {
            if (PermissionCache.hasPermission(p, "shopguiplus.buymore")) {
                AmountSelectionBulkGui gui = new AmountSelectionBulkGui(
                        p, playerData, MenuType.AMOUNT_SELECTION_BULK_BUY, shop, ShopManager.ShopAction.BUY, shopItem, itemStackClone,
                        Settings.amountSelectionGUISettingsBulkBuy);

                InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
            } else {
                p.sendMessage(Lang.PREFIX + Lang.MSG_NOACCESS.toString());
            }
        } else {
            AmountSelectionGui gui = new AmountSelectionGui(
                    p, playerData, MenuType.AMOUNT_SELECTION, shop, ShopManager.ShopAction.BUY, shopItem, itemStackClone);

            InventoryUtils.openInventory(p, playerData, gui.getInventory(), gui);
        }
    }

    /**
     * Enchants the item in the player's hand. A purchase counts as amount 1 at the item's buy
     * price, and every exit after the pre-event fires a post-event with the matching result type.
     */
    private void clickBuyEnchantment(Player p, ShopItem shopItem) {
        Shop shop = shopItem.getShop();

        ItemStack itemInHand = p.getItemInHand();

        int amount = 1;
        double price = shopItem.getBuyPrice(p);

        // Listeners can cancel the purchase before any checks. The cancellation is still reported
        // through a FAILURE_CANCELLED post-event.
        ShopPreTransactionEvent preEvent = callPreTransactionEvent(ShopManager.ShopAction.BUY, p, shopItem, amount, price);
        if (preEvent.isCancelled()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_CANCELLED, shopItem, p, amount, price);
            return;
        }

        try {
            // An empty hand, or an item that cannot take this enchantment, is refused. A
            // NullPointerException thrown during this check is reported the same way as an
            // inapplicable item.
            if (itemInHand == null || !shopItem.getEnchantment().canEnchantItem(itemInHand)) {
                callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_INAPPLICABLE, shopItem, p, amount, price);
                p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_CANNOTAPPLY.toString().replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));
                return;
            }
        } catch (NullPointerException e) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_INAPPLICABLE, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_CANNOTAPPLY.toString().replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));
            return;
        }

        // Refused when the item already has the enchantment at or above the offered level.
        // Example: offering level 3 to an item at level 3 is refused.
        if (itemInHand.getEnchantmentLevel(shopItem.getEnchantment()) >= shopItem.getEnchantmentLevel()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_ALREADY_APPLIED, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_ALREADYAPPLIED.toString().replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));
            return;
        }
        // A negative limit turns this check off. The count covers all enchantments on the item, so
        // with a limit of 2 an item with 2 enchantments is refused even when the offer upgrades
        // one of them.
        if (Settings.maxEnchantments >= 0 && itemInHand.getEnchantments().size() >= Settings.maxEnchantments) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_MAX_AMOUNT, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_MAX.toString().replace("%amount%", String.valueOf(Settings.maxEnchantments)));
            return;
        }
        // With the level-difference limit on, levels must be bought one at a time. Example:
        // offering 4 to an item at 2 gives a difference of 2 > 1, so it is refused and the message
        // names level 3 as the level needed. At level 3 the difference is 1, which is allowed.
        if (Settings.limitEnchantmentLevelDiff && shopItem.getEnchantmentLevel() - itemInHand.getEnchantmentLevel(shopItem.getEnchantment()) > 1) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_LEVEL_DIFF, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_LEVELDIFF.toString()
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment()))
                    .replace("%level%", String.valueOf(shopItem.getEnchantmentLevel() - 1)));
            return;
        }
        // A limit of 0 or less turns this off. Example: with a limit of 1, a held stack of 2 is
        // refused.
        if (shopItem.getEnchantmentStackSizeLimit() > 0 && itemInHand.getAmount() > shopItem.getEnchantmentStackSizeLimit()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_ENCHANTMENT_TOO_MANY_ITEMS, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_TOOMANY.toString().replace("%amount%", String.valueOf(shopItem.getEnchantmentStackSizeLimit())));
            return;
        }

        if (!shop.getEconomyProvider().has(p, price)) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_NO_MONEY, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_ENCHANT_CANNOTAFFORD.toString()
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));
            return;
        }

        // The inventory is closed before payment unless the player should stay in the shop. Unlike
        // permission purchases, this path does not reopen the shop.
        if (!Settings.returnToShop) {
            p.closeInventory();
        }
        shop.getEconomyProvider().withdraw(p, price);

        // The unsafe variant applies the level as given, without the level or item-type limits of
        // the safe call. Applicability was already checked above.
        itemInHand.addUnsafeEnchantment(shopItem.getEnchantment(), shopItem.getEnchantmentLevel());

        String message;
        // An item-specific buy message takes precedence. Otherwise a separate free message is used
        // only when the setting is on and the price is exactly 0.
        if (!shopItem.getMessageBuy().isEmpty()) {
            message = ChatUtils.fixColors(shopItem.getMessageBuy());
        } else {
            //Choose message based on whether free items get their own message
            message = (Settings.useDifferentMessagesForFreeItems && price == 0) ?
                    Lang.MSG_ENCHANT_BOUGHTFREE.toMsg() : Lang.MSG_ENCHANT_BOUGHT.toMsg();
        }

        //Send message stating the player has successfully bought the enchantment
        p.sendMessage(message
                .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                .replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));

        //Log successful purchase
        if (Settings.logToConsole || Settings.logToFile) {
            // Logging runs when either the console or the file option is on, using the enchantment
            // buy format with its placeholders filled in.
            main.log(Settings.logFormatBuyEnchantment
                    .replace("%player%", p.getName())
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                    .replace("%shop%", shop.getId())
                    .replace("%enchantment%", ChatUtils.formatEnchantmentName(shopItem.getEnchantment())));
        }
        // The success event fires last, after payment, enchanting, messaging and logging.
        callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.SUCCESS, shopItem, p, amount, price);
    }

    /**
     * Grants a group of permission nodes for the buy price. The reported amount is the number of
     * nodes, so an entry with 3 nodes is reported as amount 3.
     */
    private void clickBuyPermission(Player p, ShopGui shopGui, ShopItem shopItem) {
        Shop shop = shopItem.getShop();

        int amount = shopItem.getPermissions().size();
        double price = shopItem.getBuyPrice(p);

        ShopPreTransactionEvent preEvent = callPreTransactionEvent(ShopManager.ShopAction.BUY, p, shopItem, amount, price);
        if (preEvent.isCancelled()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_CANCELLED, shopItem, p, amount, price);
            return;
        }

        // With the permission backend disabled, the purchase is refused. It is reported with the
        // FAILURE_NO_MONEY result type.
        if (!main.enablePermissions()) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_NO_MONEY, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_PERMISSIONSDISABLED.toString());
            return;
        }

        // Force entries are refused only when the player already holds every node. Other entries
        // are refused if the player holds any one node. Example: nodes A and B, and the player has
        // A. A force entry proceeds and grants both, while a normal entry is refused.
        if (shopItem.isForce()) {

            boolean playerHasPermissionGroup = true;
            for (ShopItemPermission shopItemPermission : shopItem.getPermissions()) {
                if (!shopItemPermission.has(p)) {
                    playerHasPermissionGroup = false;
                    break;
                }
            }
            if (playerHasPermissionGroup) {
                callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_PERMISSION_ALREADY_HAVE, shopItem, p, amount, price);
                p.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), p)));
                return;
            }
        } else {
            for (ShopItemPermission shopItemPermission : shopItem.getPermissions()) {
                if (shopItemPermission.has(p)) {
                    callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_PERMISSION_ALREADY_HAVE, shopItem, p, amount, price);
                    p.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_ALREADYHAVE.toString().replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), p)));
                    return;
                }
            }
        }

        if (!shop.getEconomyProvider().has(p, price)) {
            callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.FAILURE_NO_MONEY, shopItem, p, amount, price);
            p.sendMessage(Lang.PREFIX + Lang.MSG_PERMISSION_CANNOTAFFORD.toString()
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                    .replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), p)));
            return;
        }

        // The inventory may be closed here, but the shop is reopened after the grant either way.
        if (!Settings.returnToShop) {
            p.closeInventory();
        }
        shop.getEconomyProvider().withdraw(p, price);

        // Each node is added in the world stored on its ShopItemPermission.
        for (ShopItemPermission shopItemPermission : shopItem.getPermissions()) {
            main.getPermissions().playerAdd(shopItemPermission.getWorld(), p, shopItemPermission.getPermissionNode());
        }

        // Reopens the same shop at the page the player was on.
        main.getShopManager().openShopMenu(p, shopGui.getShop(), shopGui.getCurrentPage(), true);

        String message;
        // Message choice follows the same rules as enchantment purchases: a custom message first,
        // then a free message only at a price of exactly 0 when the setting is on.
        if (!shopItem.getMessageBuy().isEmpty()) {
            message = ChatUtils.fixColors(shopItem.getMessageBuy());
        } else {
            //Choose message based on whether free items get their own message
            message = (Settings.useDifferentMessagesForFreeItems && price == 0) ?
                    Lang.MSG_PERMISSION_BOUGHTFREE.toMsg() : Lang.MSG_PERMISSION_BOUGHT.toMsg();
        }

        //Send message stating the player has successfully bought the permission
        p.sendMessage(message
                .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                .replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), p)));

        //Log successful purchase
        if (Settings.logToConsole || Settings.logToFile) {
            main.log(Settings.logFormatBuyPermission
                    .replace("%player%", p.getName())
                    .replace("%price%", ChatUtils.formatCurrencyString(shop, price))
                    .replace("%shop%", shop.getId())
                    .replace("%permission%", ItemUtils.formatItemName(shopItem.getItem(), p)));
        }
        callPostTransactionEvent(ShopManager.ShopAction.BUY, ShopTransactionResultType.SUCCESS, shopItem, p, amount, price);
    }

    /**
     * Bukkit fires the event synchronously, so listeners have already run when this returns, and
     * the caller can read isCancelled straight away.
     */
    private ShopPreTransactionEvent callPreTransactionEvent(ShopManager.ShopAction shopAction, Player player, ShopItem shopItem, int amount, double price) {
        ShopPreTransactionEvent event = new ShopPreTransactionEvent(shopAction, shopItem, player, amount, price);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Wraps the action, the outcome, the item, the player, the amount and the price in a
     * ShopTransactionResult and fires it for listeners.
     */
    private ShopPostTransactionEvent callPostTransactionEvent(ShopManager.ShopAction shopAction, ShopTransactionResultType transactionResultType,
                                                              ShopItem shopItem, Player player, int amount, double price) {
        ShopTransactionResult shopTransactionResult = new ShopTransactionResult(shopAction, transactionResultType, shopItem, player, amount, price);
        ShopPostTransactionEvent event = new ShopPostTransactionEvent(shopTransactionResult);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
