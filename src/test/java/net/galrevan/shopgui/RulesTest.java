/*
 * Tests of refusals and edge cases. They cover bad config entries being warned about and skipped,
 * delivery respecting stack sizes and free slots, and sell-all unit rules. They also cover amount
 * buttons staying within bounds, price placeholders versus hiding, and world, direct-access and
 * per-item permission limits. The rest cover enchantment refusals, forced permission items,
 * pre-transaction cancellation and price changes, the click cooldown and per-shop click actions.
 */
package net.galrevan.shopgui;

import static java.util.Arrays.asList;
import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.shop.ShopManager.ShopAction;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class RulesTest extends ServerTest {
    @Test
    void badEntriesAreWarnedAndSkipped() throws IOException {
        // With the Vault Permission service removed, permission items cannot load, so item e is
        // skipped with its own warning.
        this.server.unregister(Permission.class);
        // In the main menu, an entry with an unknown type and a plain SPECIAL entry are skipped,
        // while help is kept, giving 5 items.
        config("  help:\n", "  bad:\n    type: NOPE\n    slot: 1\n  plain:\n    type: SPECIAL\n    slot: 2\n  help:\n");
        // In shop t, size 20 is invalid, and a (unknown type), b (unknown material), s (SPECIAL),
        // c (no slot), d (bad enchantment) and e are all rejected. Only f loads, hence "1 items".
        start("t: {name: T, size: 20, items: {a: {type: NOPE, slot: 0}, b: {type: ITEM, item: {material: NOTHING}, slot: 1}, s: {type: SPECIAL, slot: 5},"
                + "c: {type: ITEM, item: {material: STONE}}, d: {type: ENCHANTMENT, item: {material: BOOK}, enchantment: nope, slot: 2},"
                + "e: {type: PERMISSION, item: {material: PAPER}, permission: x, slot: 3}, f: {type: ITEM, item: {material: STONE}, slot: 4}}}");
        saw("Invalid item type specified for shopMenuItems > bad (config.yml)", "Loaded 5 main menu items.",
                "WARNING: Invalid shop size set for shop 't'", "item t > a, item not loaded", "loading t > b, item not loaded: Invalid material NOTHING",
                "No slot specified for item t > c", "invalid enchantment type/level for item t > d", "Permissions are not enabled, item t > e not loaded.",
                "> plain, item not loaded", "for t > s, item not loaded", "Loaded shop 't' with 1 items.");
    }

    @Test
    void deliveryKeepsStackLimitsAndNeedsSpace() throws IOException {
        // Item u delivers 3 diamonds unstacked. Items p, s and d use maxStackSize values above the
        // material defaults, with s also marked stacked.
        start("t: {name: T, size: 9, enableBuyGUI: false, items: {"
                + "u: {type: ITEM, item: {material: DIAMOND, quantity: 3}, unstack: true, buyPrice: 3, slot: 0, commandsOnBuyConsole: ['say %PLAYER% got %AMOUNT%']},"
                + "p: {type: ITEM, item: {material: ENDER_PEARL, quantity: 32}, maxStackSize: 32, buyPrice: 32, slot: 1},"
                + "s: {type: ITEM, item: {material: DIRT, quantity: 100}, maxStackSize: 100, stacked: true, buyPrice: 1, slot: 2},"
                + "d: {type: ITEM, item: {material: SAND, quantity: 100}, maxStackSize: 100, buyPrice: 1, slot: 3}}}");
        StandInPlayer al = join("Al", 100, "shopguiplus.shops.t");
        cmd(al, "shop t");
        click(al, 0);
        click(al, 2);
        click(al, 3);
        click(al, 1);
        Settings.enforceDefaultStackSize = true;
        click(al, 1);
        // Unstacked diamonds land as three single stacks, and the console command runs once with
        // %AMOUNT% 3. Stacked dirt splits as 64 + 36, while sand keeps one stack of 100. The first
        // pearl buy keeps 32 in one stack, and with enforceDefaultStackSize the second splits into
        // 16 + 16.
        assertEquals(asList(1, 1, 1), stacks(al, DIAMOND));
        assertEquals(asList(64, 36), stacks(al, DIRT));
        assertEquals(asList(100), stacks(al, SAND));
        assertEquals(asList(32, 16, 16), stacks(al, ENDER_PEARL));
        saw("CONSOLE ran: /say Al got 3");
        // Costs so far are 3 + 1 + 1 + 32 + 32 = 69, leaving 31. Nine slots are used, so 26 stone
        // stacks leave one free slot, too few for three separate diamonds. The buy is refused
        // without charge.
        al.give(STONE, 26 * 64);
        click(al, 0);
        saw("Your inventory is full.");
        assertEquals(3, count(al, DIAMOND));
        assertEquals(31, balance(al));
    }

    @Test
    void sellAllNeedsOneStackUnlessEverySizeIsAllowed() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        al.give(COBBLESTONE, 8);
        cmd(al, "shop blocks");
        // 8 cobblestone is less than one 16 unit, so sell-all is refused and the sell-all button
        // price shows "-".
        click(al, 11, MIDDLE);
        saw("You do not have 16 x Cobblestone.");
        click(al, 11, RIGHT);
        assertEquals("Sell every stack you carry for -", lore(al, 40));
        // allowAllSellAllStackSizes lifts the unit rule, so all 8 sell at $0.25 each for $2.
        Settings.allowAllSellAllStackSizes = true;
        click(al, 42);
        click(al, 11, MIDDLE);
        assertEquals(0, count(al, COBBLESTONE));
        assertEquals(2, balance(al));
        saw("You sold all 8 x Cobblestone for $2.");
    }

    @Test
    void amountButtonsShowOnlyWhereTheyStayInBounds() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        cmd(al, "shop blocks");
        click(al, 10);
        // At amount 1, the remove and set-to-1 buttons are blank, so clicking slot 20 changes
        // nothing.
        assertEquals(" | | |Add 1|Add 10|Set to 64", names(al, 18, 19, 20, 24, 25, 26));
        click(al, 20);
        assertEquals(1, top(al).getItem(22).getAmount());
        click(al, 26);
        // At 64, only the downward buttons show. Remove 1 gives 63, where Add 10 would pass 64 and
        // is blank, so the click on 25 does nothing.
        assertEquals("Set to 1|Remove 10|Remove 1| | | ", names(al, 18, 19, 20, 24, 25, 26));
        click(al, 20);
        click(al, 25);
        assertEquals(63, top(al).getItem(22).getAmount());
        assertEquals("Add 1| |Set to 64", names(al, 24, 25, 26));
        // Remove 10 gives 53, which brings Add 10 back, and Set to 1 resets the amount.
        click(al, 19);
        assertEquals("Add 10", names(al, 25));
        click(al, 18);
        assertEquals(1, top(al).getItem(22).getAmount());
        // The page 2 item in slot 14 has a 16 limit, so the set button reads "Set to 16". Once
        // that is reached, both add buttons are blank.
        click(al, 42);
        click(al, 50);
        click(al, 14);
        assertEquals("Set to 16", names(al, 26));
        click(al, 26);
        assertEquals(16, top(al).getItem(22).getAmount());
        assertEquals(" | ", names(al, 24, 26));
    }

    @Test
    void unbuyableAndUnsellablePricesShowPlaceholderOrHide() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        cmd(al, "shop blocks");
        // By default, missing prices show a placeholder line. With the hide flags set, the line is
        // dropped, and so is the middle-click hint for an item that cannot be sold.
        assertEquals("|Buy: $5|Sell: not sellable||Left click to buy, right click to sell|Middle click to sell all", lore(al, 16));
        click(al, 50);
        assertTrue(lore(al, 13).startsWith("|Buy: not buyable|Sell: $8|"));
        Settings.hideBuyPriceForUnbuyable = true;
        Settings.hideSellPriceForUnsellable = true;
        cmd(al, "shop blocks");
        assertEquals("|Buy: $5||Left click to buy, right click to sell", lore(al, 16));
        click(al, 50);
        assertEquals("|Sell: $8||Left click to buy, right click to sell|Middle click to sell all", lore(al, 13));
    }

    @Test
    void worldListsDirectAccessAndItemPermissionsRefuse() throws IOException {
        // Shop w allows only world Mine, shop b bars world nether and checks per-item permissions,
        // and shop d cannot be opened by command.
        start("w: {name: W, worldsWhitelist: [Mine], items: {}}\nb: {name: B, worldsBlacklist: [nether], enablePerItemPermissions: true,"
                + "items: {s: {type: ITEM, item: {material: STONE}, buyPrice: 1, slot: 0}}}\n"
                + "d: {name: D, denyDirectAccess: true, items: {}}");
        StandInPlayer al = join("Al", 0, "shopguiplus.shops.w", "shopguiplus.shops.b", "shopguiplus.shops.d");
        // Bo's bypassworld permission opens w from a world that is not on the list.
        StandInPlayer bo = join("Bo", 0, "shopguiplus.shops.w", "shopguiplus.bypassworld");
        cmd(al, "shop w");
        saw("[Al] [Shop] W cannot be used in this world.");
        cmd(bo, "shop w");
        assertEquals("W", title(bo));
        // World names match regardless of case: "mine" passes the whitelist and "Nether" is caught
        // by the blacklist.
        al.setWorld("mine");
        cmd(al, "shop w");
        assertEquals("W", title(al));
        al.setWorld("Nether");
        cmd(al, "shop b");
        saw("[Al] [Shop] B cannot be used in this world.");
        al.setWorld("world");
        cmd(al, "shop b");
        assertEquals("B", title(al));
        click(al, 0);
        saw("[Al] [Shop] You do not have access to this.");
        // The denied direct open leaves the B shop GUI showing.
        cmd(al, "shop d");
        saw("[Al] [Shop] D cannot be opened directly.");
        assertEquals("B", title(al));
    }

    @Test
    void enchantmentRefusals() throws IOException {
        start();
        StandInPlayer al = join("Al", 150, EXTRAS);
        cmd(al, "shop extras");
        // With nothing enchantable in hand, Sharpness cannot be applied. A stack of 2 swords goes
        // over the one-item limit.
        click(al, 13);
        saw("Sharpness cannot be applied to the item in your hand.");
        al.setItemInHand(new ItemStack(DIAMOND_SWORD, 2));
        click(al, 13);
        saw("You can enchant at most 1 items at once.");
        al.setItemInHand(new ItemStack(DIAMOND_SWORD));
        // Level 2 needs level 1 first, and buying level 1 twice is refused the second time.
        click(al, 14);
        saw("The item in your hand needs Sharpness 1 first.");
        click(al, 13);
        click(al, 13);
        saw("The item in your hand already has Sharpness.");
        // At most one enchantment is allowed while maxEnchantments is 1, and -1 removes the limit.
        // Unbreaking at $120 then fails on the $50 left after the $100 Sharpness, so the sword
        // keeps one enchantment.
        Settings.maxEnchantments = 1;
        click(al, 16);
        saw("An item can hold at most 1 enchantments.");
        Settings.maxEnchantments = -1;
        click(al, 16);
        saw("You cannot afford Unbreaking, it costs $120.");
        assertEquals(50, balance(al));
        assertEquals(1, al.getItemInHand().getEnchantments().size());
    }

    @Test
    void forcedPermissionItemSellsUntilEveryNodeIsOwned() throws IOException {
        start();
        StandInPlayer al = join("Al", 1000, EXTRAS, "shop.example.kit.starter");
        cmd(al, "shop extras");
        // Al already owns the starter node, but the kit still sells because the tools node is
        // missing: 1000 − 300 = 700. Once every node is owned, the next click is refused without
        // charge.
        click(al, 11);
        assertTrue(al.hasPermission("shop.example.kit.tools"));
        assertEquals(700, balance(al));
        click(al, 11);
        saw("You already own Kit access.");
        assertEquals(700, balance(al));
    }

    @Test
    void preEventCancelsOrChangesPrice() throws IOException {
        start();
        StandInPlayer al = join("Al", 1000, BLOCKS, EXTRAS);
        List<ShopTransactionResultType> results = new ArrayList<>();
        // The listener cancels every transaction except sell-all, whose whole price is set to 1.
        this.server.registerEvents(new Listener() {
            @EventHandler
            public void pre(ShopPreTransactionEvent event) {
                if (event.getShopAction() == ShopAction.SELL_ALL) {
                    event.setPrice(1);
                } else {
                    event.setCancelled(true);
                }
            }

            @EventHandler
            public void post(ShopPostTransactionEvent event) {
                results.add(event.getResult().getResult());
            }
        }, null);
        Settings.enableBuyGUI = false;
        cmd(al, "shop extras");
        click(al, 10);
        assertFalse(al.hasPermission("shop.example.vip"));
        cmd(al, "shop blocks");
        // The cancelled VIP and stone buys change nothing. Selling 16 cobblestone then pays the
        // overridden $1, giving 1001, and the results are recorded in that order.
        click(al, 10);
        assertEquals(0, count(al, STONE));
        al.give(COBBLESTONE, 16);
        click(al, 11, MIDDLE);
        assertEquals(0, count(al, COBBLESTONE));
        assertEquals(1001, balance(al));
        assertEquals(asList(ShopTransactionResultType.FAILURE_CANCELLED, ShopTransactionResultType.FAILURE_CANCELLED,
                ShopTransactionResultType.SUCCESS), results);
    }

    @Test
    void clicksWithinCooldownAreDropped() throws Exception {
        start();
        StandInPlayer al = join("Al", 100, BLOCKS);
        Settings.enableBuyGUI = false;
        // With a 200 ms cooldown, the second click is cancelled and buys nothing. After 250 ms the
        // next one buys again.
        Settings.guiClickCooldown = 200;
        cmd(al, "shop blocks");
        click(al, 10);
        assertTrue(click(al, 10).isCancelled());
        assertEquals(1, count(al, STONE));
        Thread.sleep(250);
        click(al, 10);
        assertEquals(2, count(al, STONE));
    }

    @Test
    void shopClickActionsOverrideGlobalOnes() throws IOException {
        // This shop's click actions map a left click to a direct sell, because its sell GUI is
        // off, and a shift-left click to sell-all.
        start("t: {name: T, size: 9, enableSellGUI: false, clickActions: {LEFT: SELL, SHIFT_LEFT: SELL_ALL}, items: {"
                + "s: {type: ITEM, item: {material: STONE}, buyPrice: 2, sellPrice: 1, slot: 0, commandsOnSell: ['me sold %AMOUNT%'],"
                + "commandsOnSellConsole: ['say %PLAYER% sold']}}}");
        StandInPlayer al = join("Al", 0, "shopguiplus.shops.t");
        al.give(STONE, 10);
        cmd(al, "shop t");
        // A left click sells 1 stone and a shift-left click sells the other 9, for $10 at $1 each.
        // The player command runs with each amount and the console command runs once per sale.
        click(al, 0);
        assertEquals(9, count(al, STONE));
        click(al, 0, SHIFT_LEFT);
        assertEquals(0, count(al, STONE));
        assertEquals(10, balance(al));
        // A right click with no stone left is refused with "You do not have 1 x Stone".
        click(al, 0, RIGHT);
        saw("Al ran: /me sold 1", "Al ran: /me sold 9", "CONSOLE ran: /say Al sold", "You do not have 1 x Stone.");
    }
}
