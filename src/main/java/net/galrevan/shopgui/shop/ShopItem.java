/*
 * Describes one shop entry: its ItemType, its place by page and slot, its buy and sell prices for
 * a configured stack size, and the flags, permissions, commands and messages used when it is
 * traded. Prices for other amounts are derived by scaling the stored prices from originalStackSize
 * to the requested amount. getMaxStackSize picks a limit from the explicit cap, the command limit
 * or the item's own stack limit. Most fields are configuration set after construction through
 * setters.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.gui.element.special.GuiSpecialElement;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One entry of a shop, with its prices for the configured stack, slot, rules and commands.
 */
public class ShopItem {
    private Shop shop;
    private String id;
    private ShopManager.ItemType type;
    private ItemStack item;
    private ItemStack placeholder;
    private boolean unstack;
    private boolean stacked;
    /**
     * page and slot together locate the entry for Shop.getShopItem; no constructor sets slot, so
     * it stays 0 until setSlot is called.
     */
    private int page;
    private int slot;
    /**
     * Both prices are for originalStackSize units, not for one unit; the ForAmount methods scale
     * them.
     */
    private double buyPrice;
    private double sellPrice;
    /**
     * Stack size the prices refer to, taken from the amount constructor argument. The ForAmount
     * methods divide by it, so it must be nonzero for a finite result; it stays 0 after the
     * three-argument constructor.
     */
    private int originalStackSize;
    private boolean stripMeta;
    /**
     * The four compare flags are handed to ItemUtils.compareItemStacks when Shop matches held
     * stacks; all start false.
     */
    private boolean compareMeta;
    private boolean compareModel;
    private boolean compareDamage;
    private boolean compareNbt;
    /**
     * A value above 0 overrides every other limit in getMaxStackSize; 0 or less means no cap.
     */
    private int itemStackSizeCappedAt;
    private List<ShopItemPermission> permissions = new ArrayList<>();
    private boolean force;
    private Enchantment enchantment;
    private int enchantmentLevel;
    private int enchantmentStackSizeLimit;
    private List<String> commands = new ArrayList<>();
    private boolean runSingleCommand;
    private boolean runCommandsAsBuyer;
    /**
     * Used as the max stack size of COMMAND items when no cap is set.
     */
    private int commandsLimit;
    private GuiSpecialElement specialElement;
    /**
     * Messages start empty rather than null, so they can be used without null checks.
     */
    private String messageBuy = "";
    private String messageSell = "";
    private String messageSellAll = "";
    /**
     * Every list starts as an empty ArrayList, so an item with no required permissions passes the
     * allMatch check in Shop.hasAccessToItem.
     */
    private List<String> requiredPermissions = new ArrayList<>();
    private List<String> commandsOnClick = new ArrayList<>();
    private List<String> commandsOnBuy = new ArrayList<>();
    private List<String> commandsOnSell = new ArrayList<>();
    private List<String> commandsOnClickConsole = new ArrayList<>();
    private List<String> commandsOnBuyConsole = new ArrayList<>();
    private List<String> commandsOnSellConsole = new ArrayList<>();

    /**
     * Leaves item null and the prices and originalStackSize at 0, so getMaxStackSize works here
     * only with a positive cap or the COMMAND type.
     */
    public ShopItem(Shop shop, String id, ShopManager.ItemType type) {
        this.shop = shop;
        this.id = id;
        this.type = type;
    }

    /**
     * amount becomes originalStackSize, the unit count the two prices are quoted for.
     */
    public ShopItem(Shop shop, String id, ShopManager.ItemType type, ItemStack item, boolean unstack, boolean stacked, int page,
            double buyPrice, double sellPrice, int amount) {
        this(shop, id, type);
        this.item = item;
        this.unstack = unstack;
        this.stacked = stacked;
        this.page = page;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.originalStackSize = amount;
    }

    /**
     * Shallow copy: the ItemStacks, enchantment, special element and every list are the same
     * objects as in other. Changing a list's contents through one item shows in the other, but
     * reassigning a field through a setter does not.
     */
    public ShopItem(ShopItem other) {
        this.shop = other.shop;
        this.id = other.id;
        this.type = other.type;
        this.item = other.item;
        this.placeholder = other.placeholder;
        this.unstack = other.unstack;
        this.stacked = other.stacked;
        this.page = other.page;
        this.slot = other.slot;
        this.buyPrice = other.buyPrice;
        this.sellPrice = other.sellPrice;
        this.originalStackSize = other.originalStackSize;
        this.stripMeta = other.stripMeta;
        this.compareMeta = other.compareMeta;
        this.compareModel = other.compareModel;
        this.compareDamage = other.compareDamage;
        this.compareNbt = other.compareNbt;
        this.itemStackSizeCappedAt = other.itemStackSizeCappedAt;
        this.permissions = other.permissions;
        this.force = other.force;
        this.enchantment = other.enchantment;
        this.enchantmentLevel = other.enchantmentLevel;
        this.enchantmentStackSizeLimit = other.enchantmentStackSizeLimit;
        this.commands = other.commands;
        this.runSingleCommand = other.runSingleCommand;
        this.runCommandsAsBuyer = other.runCommandsAsBuyer;
        this.commandsLimit = other.commandsLimit;
        this.specialElement = other.specialElement;
        this.messageBuy = other.messageBuy;
        this.messageSell = other.messageSell;
        this.messageSellAll = other.messageSellAll;
        this.requiredPermissions = other.requiredPermissions;
        this.commandsOnClick = other.commandsOnClick;
        this.commandsOnBuy = other.commandsOnBuy;
        this.commandsOnSell = other.commandsOnSell;
        this.commandsOnClickConsole = other.commandsOnClickConsole;
        this.commandsOnBuyConsole = other.commandsOnBuyConsole;
        this.commandsOnSellConsole = other.commandsOnSellConsole;
    }

    public Shop getShop() {
        return this.shop;
    }

    public String getId() {
        return this.id;
    }

    public ShopManager.ItemType getType() {
        return this.type;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getPlaceholder() {
        return this.placeholder;
    }

    public void setPlaceholder(ItemStack placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isUnstack() {
        return this.unstack;
    }

    public boolean isStacked() {
        return this.stacked;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSlot() {
        return this.slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getOriginalStackSize() {
        return this.originalStackSize;
    }

    public boolean isStripMeta() {
        return this.stripMeta;
    }

    public void setStripMeta(boolean stripMeta) {
        this.stripMeta = stripMeta;
    }

    public boolean isCompareMeta() {
        return this.compareMeta;
    }

    public void setCompareMeta(boolean compareMeta) {
        this.compareMeta = compareMeta;
    }

    public boolean isCompareModel() {
        return this.compareModel;
    }

    public void setCompareModel(boolean compareModel) {
        this.compareModel = compareModel;
    }

    public boolean isCompareDamage() {
        return this.compareDamage;
    }

    public void setCompareDamage(boolean compareDamage) {
        this.compareDamage = compareDamage;
    }

    public boolean isCompareNbt() {
        return this.compareNbt;
    }

    public void setCompareNbt(boolean compareNbt) {
        this.compareNbt = compareNbt;
    }

    public void setItemStackSizeCappedAt(int itemStackSizeCappedAt) {
        this.itemStackSizeCappedAt = itemStackSizeCappedAt;
    }

    public List<ShopItemPermission> getPermissions() {
        return this.permissions;
    }

    public void setPermissions(List<ShopItemPermission> permissions) {
        this.permissions = permissions;
    }

    public boolean isForce() {
        return this.force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public Enchantment getEnchantment() {
        return this.enchantment;
    }

    public void setEnchantment(Enchantment enchantment) {
        this.enchantment = enchantment;
    }

    public int getEnchantmentLevel() {
        return this.enchantmentLevel;
    }

    public void setEnchantmentLevel(int enchantmentLevel) {
        this.enchantmentLevel = enchantmentLevel;
    }

    public int getEnchantmentStackSizeLimit() {
        return this.enchantmentStackSizeLimit;
    }

    public void setEnchantmentStackSizeLimit(int enchantmentStackSizeLimit) {
        this.enchantmentStackSizeLimit = enchantmentStackSizeLimit;
    }

    public List<String> getCommands() {
        return this.commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public boolean isRunSingleCommand() {
        return this.runSingleCommand;
    }

    public void setRunSingleCommand(boolean runSingleCommand) {
        this.runSingleCommand = runSingleCommand;
    }

    public boolean isRunCommandsAsBuyer() {
        return this.runCommandsAsBuyer;
    }

    public void setRunCommandsAsBuyer(boolean runCommandsAsBuyer) {
        this.runCommandsAsBuyer = runCommandsAsBuyer;
    }

    public void setCommandsLimit(int commandsLimit) {
        this.commandsLimit = commandsLimit;
    }

    public GuiSpecialElement getSpecialElement() {
        return this.specialElement;
    }

    public void setSpecialElement(GuiSpecialElement specialElement) {
        this.specialElement = specialElement;
    }

    public String getMessageBuy() {
        return this.messageBuy;
    }

    public void setMessageBuy(String messageBuy) {
        this.messageBuy = messageBuy;
    }

    public String getMessageSell() {
        return this.messageSell;
    }

    public void setMessageSell(String messageSell) {
        this.messageSell = messageSell;
    }

    public String getMessageSellAll() {
        return this.messageSellAll;
    }

    public void setMessageSellAll(String messageSellAll) {
        this.messageSellAll = messageSellAll;
    }

    public List<String> getRequiredPermissions() {
        return this.requiredPermissions;
    }

    public void setRequiredPermissions(List<String> requiredPermissions) {
        this.requiredPermissions = requiredPermissions;
    }

    public List<String> getCommandsOnClick() {
        return this.commandsOnClick;
    }

    public void setCommandsOnClick(List<String> commandsOnClick) {
        this.commandsOnClick = commandsOnClick;
    }

    public List<String> getCommandsOnBuy() {
        return this.commandsOnBuy;
    }

    public void setCommandsOnBuy(List<String> commandsOnBuy) {
        this.commandsOnBuy = commandsOnBuy;
    }

    public List<String> getCommandsOnSell() {
        return this.commandsOnSell;
    }

    public void setCommandsOnSell(List<String> commandsOnSell) {
        this.commandsOnSell = commandsOnSell;
    }

    public List<String> getCommandsOnClickConsole() {
        return this.commandsOnClickConsole;
    }

    public void setCommandsOnClickConsole(List<String> commandsOnClickConsole) {
        this.commandsOnClickConsole = commandsOnClickConsole;
    }

    public List<String> getCommandsOnBuyConsole() {
        return this.commandsOnBuyConsole;
    }

    public void setCommandsOnBuyConsole(List<String> commandsOnBuyConsole) {
        this.commandsOnBuyConsole = commandsOnBuyConsole;
    }

    public List<String> getCommandsOnSellConsole() {
        return this.commandsOnSellConsole;
    }

    public void setCommandsOnSellConsole(List<String> commandsOnSellConsole) {
        this.commandsOnSellConsole = commandsOnSellConsole;
    }

    /**
     * Returns the stored price for originalStackSize units; the player argument is not used here.
     */
    public double getBuyPrice(Player player) {
        return this.buyPrice;
    }

    public double getSellPrice() {
        return this.sellPrice;
    }

    /**
     * Same value as getSellPrice(); the player argument does not change it here.
     */
    public double getSellPrice(Player player) {
        return this.sellPrice;
    }

    /**
     * Divides first, then multiplies: a stack of 64 bought for 32.0 and an amount of 10 give 32.0
     * / 64 * 10 = 5.0, which is then passed through Settings.parsePrice.
     */
    public double getBuyPriceForAmount(Player player, int amount) {
        return Settings.parsePrice(this.buyPrice / this.originalStackSize * amount);
    }

    /**
     * Same scaling for selling: a sell price of 8.0 for 16 units and an amount of 4 give 8.0 / 16
     * * 4 = 2.0 before parsePrice.
     */
    public double getSellPriceForAmount(Player player, int amount) {
        return Settings.parsePrice(this.sellPrice / this.originalStackSize * amount);
    }

    /**
     * Picks the first limit that applies: a positive cap, then commandsLimit for COMMAND items,
     * then the ItemStack's own maximum. A cap of 16 returns 16 even for a 64-stack item. With no
     * cap, a COMMAND item with limit 5 returns 5, and other types need item to be non-null.
     */
    public int getMaxStackSize() {
        if (this.itemStackSizeCappedAt > 0) {
            return this.itemStackSizeCappedAt;
        }

        return this.type == ShopManager.ItemType.COMMAND ? this.commandsLimit : this.item.getMaxStackSize();
    }
}
