/*
 * Builds and maintains the chest menu where a player picks how many of one shop item to buy or
 * sell. The constructor first keeps the item's lore, then builds the inventory with confirm,
 * cancel and any permitted extra buttons, the item itself and filler in every other slot. Every
 * amount change goes through setItemAmount, which updates the stack and calls handleAmountChange.
 * handleAmountChange shows or blanks each step button against the amount and the stack limit, and
 * rebuilds the price lore on the item and the sell-all button. The inventory, itemStack and
 * originalLore are shared state that each call reads and rewrites.
 */
package net.galrevan.shopgui.gui.gui;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.cache.permission.PermissionCache;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.inventory.AmountSelectionGuiInventoryHolder;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.settings.MenuWithItemSettings;
import net.galrevan.shopgui.shop.Shop;
import net.galrevan.shopgui.shop.ShopItem;
import net.galrevan.shopgui.shop.ShopManager.ItemType;
import net.galrevan.shopgui.shop.ShopManager.ShopAction;
import net.galrevan.shopgui.util.ChatUtils;
import net.galrevan.shopgui.util.InventoryUtils;
import net.galrevan.shopgui.util.ItemUtils;
import net.galrevan.shopgui.util.NmsUtils;
import net.galrevan.shopgui.util.NmsVersion;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AmountSelectionGui extends OpenGui {
    private ShopAction actionType;
    private ShopItem shopItem;
    private ItemStack itemStack;
    /**
     * The item's lore as it was before any price lines were added; every amount change rebuilds
     * the lore from this copy, so price lines never pile up.
     */
    private List<String> originalLore;

    public AmountSelectionGui(Player player, PlayerData playerData, MenuType menuType,
            Shop shop, ShopAction actionType, ShopItem shopItem, ItemStack itemStack) {
        super(player, playerData, menuType, shop);

        this.actionType = actionType;
        this.shopItem = shopItem;
        this.itemStack = itemStack;

        // Must run before createInventory, which ends in handleAmountChange copying originalLore;
        // with the field still null that copy would throw.
        this.loadLore();
        this.createInventory();
    }

    public ShopAction getActionType() {
        return this.actionType;
    }

    public void setActionType(ShopAction actionType) {
        this.actionType = actionType;
    }

    public ShopItem getShopItem() {
        return this.shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public ItemStack getItemStack() {
        return this.itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public List<String> getOriginalLore() {
        return this.originalLore;
    }

    public void setOriginalLore(List<String> originalLore) {
        this.originalLore = originalLore;
    }

    private void createInventory() {
        MenuWithItemSettings settings = Settings.amountSelectionGUISettings;

        // Stays empty if the action is neither BUY nor SELL.
        String title = "";
        if (this.actionType == ShopAction.BUY) {
            title = Lang.DIALOG_AMOUNTSELECTION_BUY_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        } else if (this.actionType == ShopAction.SELL) {
            title = Lang.DIALOG_AMOUNTSELECTION_SELL_NAME.toString()
                    .replace("%item%", ItemUtils.formatItemName(this.itemStack, this.player));
        }

        // Versions before 1.9 limit the inventory title length
        if(!NmsUtils.isNmsVersionAtLeast(NmsVersion.v1_9)){
            // Example: a 30-character title keeps only its first 26 characters.
            if(title.length() > 26){
                title = title.substring(0, 26);
            }
        }

        // Slot count is rows times nine, e.g. 3 rows give 27 slots.
        Inventory inventory = new AmountSelectionGuiInventoryHolder(settings.getRows() * 9, title).getInventory();
        settings.getButton("confirm").setInInventory(inventory);
        settings.getButton("cancel").setInInventory(inventory);

        // Extra buttons only for plain items: buy-more and sell-more each need a permission, and
        // sell-all needs both the global and the per-shop switch.
        if (this.shopItem.getType() == ItemType.ITEM) {
            if (this.actionType == ShopAction.BUY) {
                if (PermissionCache.hasPermission(this.player, "shopguiplus.buymore")) {
                    settings.getButton("buyMore").setInInventory(inventory);
                }
            } else if (this.actionType == ShopAction.SELL) {
                if (PermissionCache.hasPermission(this.player, "shopguiplus.sellmore")) {
                    settings.getButton("sellMore").setInInventory(inventory);
                }

                if(Settings.enableSellGUISellAll && this.shop.isEnableSellGUISellAll()){
                    settings.getButton("sellAll").setInInventory(inventory);
                }
            }
        }

        // Placed after the buttons, so a button sharing this slot is overwritten.
        inventory.setItem(settings.getItemSlot(), itemStack);

        // Fill runs before handleAmountChange places the step buttons; since isSlotEmpty counts
        // the fill item as empty, those filled slots can still take buttons afterwards.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null || inventory.getItem(i).getType() == Material.AIR) {
                inventory.setItem(i, settings.getFillItem().clone());
            }
        }

        this.setInventory(inventory);
        // Draws the step buttons and price lore for the starting amount.
        this.handleAmountChange(this.getItemAmount());
    }

    /**
     * The single path for changing the amount: it sets the held stack and the stack in the item
     * slot, then redraws buttons and lore for the new value.
     */
    public void setItemAmount(PlayerData playerData, int amount) {
        // Records the time of this change on the player's data before the amount is applied.
        playerData.setLastAmountSelectionGuiClick(System.currentTimeMillis());

        this.itemStack.setAmount(amount);
        this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setAmount(amount);
        this.handleAmountChange(amount);
    }

    private void loadLore() {
        if(this.itemStack.hasItemMeta() && this.itemStack.getItemMeta().hasLore()){
            originalLore = this.itemStack.getItemMeta().getLore();
        }else{
            originalLore = new ArrayList<>();
        }
    }

    public int getItemAmount() {
        return this.itemStack.getAmount();
    }

    /**
     * Each button is placed only when its slot is empty or holds filler and blanked only when it
     * is not, so repeated calls with the same amount change nothing. Example with a stack limit of
     * 64 and amount 60: set1, remove1, remove10 and add1 are shown, add10 is blanked because 60 >
     * 54, and set64 is shown.
     */
    private void handleAmountChange(int amount) {
        int maxStackSize = this.getMaxStackSize();

        if (amount > 1 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("set1").setInInventory(this.inventory);
        } else if (amount == 1 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("set1").setBlankInInventory(this.inventory);
        }

        if (amount > 1 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove1").setInInventory(this.inventory);
        } else if (amount <= 1 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove1").setBlankInInventory(this.inventory);
        }

        if (amount > 10 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove10").setInInventory(this.inventory);
        } else if (amount <= 10 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("remove10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("remove10").setBlankInInventory(this.inventory);
        }

        if (amount < maxStackSize && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add1").setInInventory(this.inventory);
        } else if (amount >= maxStackSize && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add1").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add1").setBlankInInventory(this.inventory);
        }

        // add10 is offered only while ten more still fit, e.g. up to 54 for a limit of 64.
        if (amount <= (maxStackSize - 10) && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add10").setInInventory(this.inventory);
        } else if (amount > (maxStackSize - 10) && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("add10").getSlot())) {
            Settings.amountSelectionGUISettings.getButton("add10").setBlankInInventory(this.inventory);
        }

        // Only limits of exactly 16 or 64 get a set-to-maximum button; any other limit gets
        // neither.
        if (maxStackSize == 16) {
            if (amount < 16 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set16").setInInventory(this.inventory);
            } else if (amount == 16 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set16").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set16").setBlankInInventory(this.inventory);
            }
        } else if (maxStackSize == 64) {
            if (amount < 64 && this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set64").setInInventory(this.inventory);
            } else if (amount == 64 && !this.isSlotEmpty(Settings.amountSelectionGUISettings.getButton("set64").getSlot())) {
                Settings.amountSelectionGUISettings.getButton("set64").setBlankInInventory(this.inventory);
            }
        }

        if (this.actionType == ShopAction.BUY) {
            ItemMeta meta = this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).getItemMeta();
            // Original lore plus the configured buy lines; %buy% is replaced in every line,
            // original ones included, with the price for the chosen amount.
            List<String> lore = new ArrayList<>(originalLore);
            lore.addAll(Settings.shopItemLoreFormatItemBuyGUI);

            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, ChatUtils.fixColors(lore.get(i)
                        .replace("%buy%", ChatUtils.formatCurrencyString(this.shop, this.shopItem.getBuyPriceForAmount(player, amount)))));
            }

            meta.setLore(lore);
            this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setItemMeta(meta);
        } else if (this.actionType == ShopAction.SELL) {
            ItemMeta meta = this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).getItemMeta();
            // Same rebuild as for buying, with the sell lines and the sell price for the amount.
            List<String> lore = new ArrayList<>(originalLore);
            lore.addAll(Settings.shopItemLoreFormatItemSellGUI);

            for (int i = 0; i < lore.size(); i++) {
                lore.set(i, ChatUtils.fixColors(lore.get(i).replace("%sell%", ChatUtils.formatCurrencyString(this.shop, this.shopItem.getSellPriceForAmount(this.player, amount)))));
            }

            meta.setLore(lore);
            this.inventory.getItem(Settings.amountSelectionGUISettings.getItemSlot()).setItemMeta(meta);

            // A sell-all slot below 0 leaves the lore of that slot untouched.
            if(Settings.enableSellGUISellAll && this.shop.isEnableSellGUISellAll() && Settings.amountSelectionGUISettings.getButton("sellAll").getSlot() >= 0) {
                double sellAllPrice = 0;
                int playerAmount = 0;

                // With all stack sizes allowed, the price is the unit price (sell price divided by
                // the original stack size) times every matching item held: a sell price of 32 for
                // a stack of 16 and 40 items held gives 2 × 40 = 80.
                if(Settings.allowAllSellAllStackSizes){
                    sellAllPrice = this.shopItem.getSellPrice(this.player) / this.shopItem.getOriginalStackSize()
                            * InventoryUtils.getPlayersItemAmount(this.player, this.getItemStack(), this.shopItem.isCompareMeta(),
                            this.shopItem.isCompareModel(), this.shopItem.isCompareDamage(), this.shopItem.isCompareNbt());
                }else{
                    // Number of whole selected-size stacks the player holds
                    playerAmount = InventoryUtils.getPlayersItemAmount(this.player, this.getItemStack(), this.shopItem.isCompareMeta(),
                            this.shopItem.isCompareModel(), this.shopItem.isCompareDamage(), this.shopItem.isCompareNbt()) / this.getItemStack().getAmount();
                    // Example: 40 items held with 16 selected gives 2 whole stacks, so 32 × 16 /
                    // 16 × 2 = 64; the 8 leftover items are not counted.
                    sellAllPrice = (this.shopItem.getSellPrice(this.player) * this.getItemStack().getAmount()) / this.shopItem.getOriginalStackSize()
                            * playerAmount;
                }

                ItemMeta sellAllMeta = this.inventory.getItem(Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()).getItemMeta();
                List<String> sellAllLore = new ArrayList<>(Settings.shopItemLoreFormatItemSellGUISellAll);

                for (int i = 0; i < sellAllLore.size(); i++) {
                    // In whole-stack mode a player holding less than one selected-size stack sees
                    // "-" instead of a price.
                    if(!Settings.allowAllSellAllStackSizes && playerAmount <= 0){
                        sellAllLore.set(i, ChatUtils.fixColors(sellAllLore.get(i).replace("%sell%", "-")));
                    }else{
                        sellAllLore.set(i, ChatUtils.fixColors(sellAllLore.get(i).replace("%sell%", ChatUtils.formatCurrencyString(this.shop, sellAllPrice))));
                    }
                }

                sellAllMeta.setLore(sellAllLore);
                this.inventory.getItem(Settings.amountSelectionGUISettings.getButton("sellAll").getSlot()).setItemMeta(sellAllMeta);
            }
        }
    }

    /**
     * A negative slot never counts as empty, so the branches that place a button never fire for
     * it; filler is matched against the configured fill item with all four comparison flags on.
     */
    private boolean isSlotEmpty(int slot) {
        if (slot < 0) {
            return false;
        }

        return this.inventory.getItem(slot) == null || this.inventory.getItem(slot).getType() == Material.AIR
                || ItemUtils.compareItemStacks(this.inventory.getItem(slot), Settings.amountSelectionGUISettings.getFillItem(),
                true, true, true, true);
    }

    @Deprecated
    public int getMaxStackSize() {
        // Delegates to the shop item's own stack limit, which sets every threshold in
        // handleAmountChange.
        return this.shopItem.getMaxStackSize();
    }
}
