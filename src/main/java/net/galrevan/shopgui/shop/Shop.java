/*
 * Holds one shop's configuration and items, and answers the lookups players trigger: the title for
 * a page, the item at a page and slot, the economy to use, and whether a player may open the shop
 * or use an item. Matching of held stacks goes through matches, which findShopItem calls for each
 * item in list order before returning the first hit. Flags set after construction start false, and
 * the navigation buttons start as the defaults from Settings.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galrevan.shopgui.ShopGuiPlugin;
import net.galrevan.shopgui.cache.permission.PermissionCache;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.economy.EconomyManager;
import net.galrevan.shopgui.economy.EconomyType;
import net.galrevan.shopgui.gui.click.GuiClickActions;
import net.galrevan.shopgui.gui.element.button.GuiButton;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.util.ItemUtils;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A shop: pages, economy, click actions, world lists, buttons, items and access rules.
 */
public class Shop {
    private String id;
    private String name;
    private Map<Integer, String> namePerPage;
    private int size;
    private EconomyType economyType;
    private ItemStack fillItem;
    private GuiClickActions guiClickActions;
    private List<String> worldsWhitelist;
    private List<String> worldsBlacklist;
    private boolean denyDirectAccess;
    private boolean enablePerItemPermissions;
    private boolean enableBuyGUI;
    private boolean enableSellGUI;
    private boolean enableSellGUISellAll;
    /**
     * Starts empty and mutable; setShopItems swaps the whole list, and getShopItems hands out the
     * live list.
     */
    private List<ShopItem> shopItems = new ArrayList<>();
    /**
     * These read the Settings fields once, when the Shop is created. A later reassignment of those
     * fields does not reach an existing shop unless a setter replaces the button.
     */
    private GuiButton buttonGoBack = Settings.buttonGoBack;
    private GuiButton buttonPreviousPage = Settings.buttonPreviousPage;
    private GuiButton buttonNextPage = Settings.buttonNextPage;

    public Shop(String id, String name, Map<Integer, String> namePerPage, int size, EconomyType economyType, ItemStack fillItem,
            GuiClickActions guiClickActions, List<String> worldsWhitelist, List<String> worldsBlacklist) {
        this.id = id;
        this.name = name;
        this.namePerPage = namePerPage;
        this.size = size;
        this.economyType = economyType;
        this.fillItem = fillItem;
        this.guiClickActions = guiClickActions;
        this.worldsWhitelist = worldsWhitelist;
        this.worldsBlacklist = worldsBlacklist;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Looks up the page's own title and falls back to name. With {2: "Tools II"}, page 2 gives
     * that title and page 1 gives name. namePerPage must not be null.
     */
    public String getName(int page) {
        return this.namePerPage.getOrDefault(page, this.name);
    }

    public int getSize() {
        return this.size;
    }

    public ItemStack getFillItem() {
        return this.fillItem;
    }

    public GuiClickActions getGuiClickActions() {
        return this.guiClickActions;
    }

    public List<String> getWorldsWhitelist() {
        return this.worldsWhitelist;
    }

    public List<String> getWorldsBlacklist() {
        return this.worldsBlacklist;
    }

    public boolean isDenyDirectAccess() {
        return this.denyDirectAccess;
    }

    public void setDenyDirectAccess(boolean denyDirectAccess) {
        this.denyDirectAccess = denyDirectAccess;
    }

    public void setEnablePerItemPermissions(boolean enablePerItemPermissions) {
        this.enablePerItemPermissions = enablePerItemPermissions;
    }

    public boolean isEnableBuyGUI() {
        return this.enableBuyGUI;
    }

    public void setEnableBuyGUI(boolean enableBuyGUI) {
        this.enableBuyGUI = enableBuyGUI;
    }

    public boolean isEnableSellGUI() {
        return this.enableSellGUI;
    }

    public void setEnableSellGUI(boolean enableSellGUI) {
        this.enableSellGUI = enableSellGUI;
    }

    public boolean isEnableSellGUISellAll() {
        return this.enableSellGUISellAll;
    }

    public void setEnableSellGUISellAll(boolean enableSellGUISellAll) {
        this.enableSellGUISellAll = enableSellGUISellAll;
    }

    public List<ShopItem> getShopItems() {
        return this.shopItems;
    }

    public void setShopItems(List<ShopItem> shopItems) {
        this.shopItems = shopItems;
    }

    public GuiButton getButtonGoBack() {
        return this.buttonGoBack;
    }

    public void setButtonGoBack(GuiButton buttonGoBack) {
        this.buttonGoBack = buttonGoBack;
    }

    public GuiButton getButtonPreviousPage() {
        return this.buttonPreviousPage;
    }

    public void setButtonPreviousPage(GuiButton buttonPreviousPage) {
        this.buttonPreviousPage = buttonPreviousPage;
    }

    public GuiButton getButtonNextPage() {
        return this.buttonNextPage;
    }

    public void setButtonNextPage(GuiButton buttonNextPage) {
        this.buttonNextPage = buttonNextPage;
    }

    /**
     * Resolves the provider from the plugin's EconomyManager on every call, so nothing is cached
     * here. When the lookup for this shop's economy type returns null, the manager's default
     * provider is used.
     */
    public EconomyProvider getEconomyProvider() {
        EconomyManager economyManager = ShopGuiPlugin.getInstance().getEconomyManager();
        EconomyProvider economyProvider = economyManager.getEconomyProvider(this.economyType);

        return economyProvider != null ? economyProvider : economyManager.getDefaultEconomyProvider();
    }

    /**
     * Linear scan in list order: if two items share a page and slot, the earlier one wins, and
     * null is returned when none matches.
     */
    public ShopItem getShopItem(int page, int slot) {
        for (ShopItem shopItem : this.shopItems) {
            if (shopItem.getPage() == page && shopItem.getSlot() == slot) {
                return shopItem;
            }
        }

        return null;
    }

    /**
     * Shop access is the single node shopguiplus.shops.<id>, e.g. shopguiplus.shops.tools for the
     * id tools, checked through PermissionCache.
     */
    public boolean hasAccess(Player player) {
        return PermissionCache.hasPermission(player, "shopguiplus.shops." + this.id);
    }

    /**
     * Access needs every required permission, and an empty list passes. Only when per-item
     * permissions are enabled does it also need shopguiplus.shops.<id>.<itemId>, e.g.
     * shopguiplus.shops.tools.pickaxe. The no-access message is sent only on denial, and only when
     * sendMessage is true.
     */
    public boolean hasAccessToItem(Player player, ShopItem shopItem, boolean sendMessage) {
        boolean access = shopItem.getRequiredPermissions().stream().allMatch(node -> PermissionCache.hasPermission(player, node))
                && (!this.enablePerItemPermissions || PermissionCache.hasPermission(player, "shopguiplus.shops." + this.id + "." + shopItem.getId()));
        if (!access && sendMessage) {
            player.sendMessage(Lang.MSG_NOACCESS.toMsg());
        }

        return access;
    }

    /**
     * Checks the stack match before permissions, so permission lookups only run for matching
     * items. It passes false for sendMessage, so the scan never messages the player. Returns the
     * first accessible match, or null.
     */
    public ShopItem findShopItem(Player player, ItemStack itemStack, boolean checkStackSize) {
        for (ShopItem shopItem : this.shopItems) {
            if (this.matches(shopItem, itemStack, checkStackSize) && this.hasAccessToItem(player, shopItem, false)) {
                return shopItem;
            }
        }

        return null;
    }

    /**
     * Same scan without any permission check, returning the first matching item even if the player
     * could not use it.
     */
    public ShopItem findShopItem(ItemStack itemStack, boolean checkStackSize) {
        for (ShopItem shopItem : this.shopItems) {
            if (this.matches(shopItem, itemStack, checkStackSize)) {
                return shopItem;
            }
        }

        return null;
    }

    /**
     * Only ITEM entries match. The comparison honors the item's four compare flags. With
     * checkStackSize, the held stack must hold at least the configured amount: a configured 16
     * rejects a held 10 but accepts 16 or 20.
     */
    private boolean matches(ShopItem shopItem, ItemStack itemStack, boolean checkStackSize) {
        return shopItem.getType() == ShopManager.ItemType.ITEM
                && ItemUtils.compareItemStacks(itemStack, shopItem.getItem(), shopItem.isCompareMeta(), shopItem.isCompareModel(), shopItem.isCompareDamage(), shopItem.isCompareNbt())
                && (!checkStackSize || itemStack.getAmount() >= shopItem.getItem().getAmount());
    }
}
