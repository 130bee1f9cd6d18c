/*
 * End-to-end tests that start the shop plug-in with its default config and shop files, then drive
 * it through player commands and inventory clicks. They check GUI titles, slot items, names and
 * lore, balances, item counts, levels, permissions and the printed output. Some tests change
 * static Settings fields partway through to switch a feature on or off. Each expected number
 * follows from the default prices, traced in the comments below.
 */
package net.galrevan.shopgui;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.event.ShopPostTransactionEvent;
import net.galrevan.shopgui.event.ShopPreTransactionEvent;
import net.galrevan.shopgui.event.ShopsPostLoadEvent;
import net.galrevan.shopgui.shop.SellAllResults;
import net.galrevan.shopgui.shop.ShopItem;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.shop.ShopManager.ShopAction;
import net.galrevan.shopgui.shop.ShopTransactionResult.ShopTransactionResultType;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class FeaturesTest extends ServerTest {
    @Test
    void startSavesDefaultsLoadsShopsAndRegistersShopCommand() throws IOException {
        List<ShopsPostLoadEvent> loaded = new ArrayList<>();
        // The listener is registered before start(), so it catches the single post-load event
        // fired while shops load.
        this.server.registerEvents(new Listener() {
            @EventHandler
            public void on(ShopsPostLoadEvent event) {
                loaded.add(event);
            }
        }, null);
        StandInPlayer al = join("Al", 0);
        start();
        // The first start must write the default config, language and three shop files into the
        // data folder.
        for (String name : new String[] {"config.yml", "lang.yml", "shops/blocks.yml", "shops/extras.yml", "shops/exp.yml"}) {
            assertTrue(file(name).isFile(), name);
        }
        assertEquals(1, loaded.size());
        // These counts come from the default files: the blocks shop holds 14 of the 25 items
        // spread over three shops.
        saw("Loaded 5 main menu items.", "Loaded shop 'blocks' with 14 items.", "Loaded 3 shops with total of 25 items.");
        cmd(al, "shop");
        assertEquals("Shop menu", title(al));
    }

    @Test
    void mainMenuShowsBalanceRunsCommandsAndOpensShops() throws IOException {
        // Adds a commandsOnClick entry to the main menu item that opens the blocks shop, so
        // clicking it also runs a command as the player.
        config("    shop: blocks\n", "    shop: blocks\n    commandsOnClick: ['me %PLAYER% opens blocks']\n");
        start();
        StandInPlayer al = join("Al", 1000, BLOCKS);
        StandInPlayer bo = join("Bo", 0);
        // Bo has no blocks permission, so slot 10 keeps the main menu open, sends the no-access
        // message and runs no command as Bo.
        cmd(bo, "shop");
        click(bo, 10);
        assertEquals("Shop menu", title(bo));
        cmd(al, "shop");
        // The balance placeholder uses the grouped currency format: 1000 is shown as "$1,000".
        assertEquals("Balance: $1,000", names(al, 16));
        assertEquals(BLACK_STAINED_GLASS_PANE, type(al, 0));
        // Slot 22 runs a help command as console with the player name filled in. Slot 10 then
        // opens the blocks shop and runs the added command as Al.
        click(al, 22);
        click(al, 10);
        assertEquals("Blocks (1/2)", title(al));
        saw("[Al] sound BLOCK_CHEST_OPEN", "CONSOLE ran: /say Al opened the shop help", "Al ran: /me Al opens blocks",
                "[Bo] [Shop] You do not have access to Blocks (1/2).");
        assertFalse(out().contains("Bo ran"));
    }

    @Test
    void shopShowsPriceLorePerTypeSpecialDummyButtonsAndFill() throws IOException {
        start();
        StandInPlayer al = join("Al", 1000, BLOCKS, EXTRAS);
        // An unknown shop name only produces the "does not exist" message; the later command still
        // opens blocks normally.
        cmd(al, "shop nope");
        cmd(al, "shop blocks");
        assertEquals("Blocks (1/2)", title(al));
        // Stone lore shows buy $2 and sell $0.5, with the trailing zero dropped by the currency
        // format. The slot 16 item has no sell price and shows the placeholder.
        assertEquals("|Buy: $2|Sell: $0.5||Left click to buy, right click to sell|Middle click to sell all", lore(al, 10));
        assertTrue(lore(al, 16).contains("Sell: not sellable"));
        assertEquals("Balance: $1,000", names(al, 4));
        // Page 1 has no previous page, so slot 48 holds the grey fill pane; 45 and 49 hold the
        // sign and barrier buttons.
        assertEquals(OAK_SIGN, type(al, 45));
        assertEquals(BARRIER, type(al, 49));
        assertEquals(GRAY_STAINED_GLASS_PANE, type(al, 48));
        cmd(al, "shop extras");
        // In extras, slot 13 is the enchantment item with its hand hint, and slot 12 shows its own
        // description line before the price.
        assertEquals("|Price: $100|Click with the item to enchant in your hand", lore(al, 13));
        assertEquals("Tells everyone you were here||Price: $10", lore(al, 12));
        saw("Shop nope does not exist.", "[Al] sound BLOCK_NOTE_BLOCK_PLING");
    }

    @Test
    void pagesTurnAndGoBackOpensMainMenu() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        cmd(al, "shop blocks");
        // On page 2, slot 50 becomes fill because no next page exists, and slot 48 turns into
        // "Previous page". Slot 49 leads back to the main menu.
        click(al, 50);
        assertEquals("Ores (2/2)", title(al));
        assertEquals(DIAMOND, type(al, 10));
        assertEquals("Previous page", names(al, 48));
        assertEquals(GRAY_STAINED_GLASS_PANE, type(al, 50));
        click(al, 48);
        assertEquals("Blocks (1/2)", title(al));
        click(al, 49);
        assertEquals("Shop menu", title(al));
        saw("[Al] sound ITEM_BOOK_PAGE_TURN");
    }

    @Test
    void buyItemThroughAmountSelectionOrAtOnce() throws IOException {
        start();
        StandInPlayer al = join("Al", 100, BLOCKS, "shopguiplus.shops.exp");
        cmd(al, "shop blocks");
        // A left click opens the amount GUI at 1. Slot 25 is "Add 10", giving 11, and 11 × $2 =
        // $22. Slot 38 confirms, leaving 100 − 22 = 78 and returning to the shop.
        click(al, 10);
        assertEquals("Buy Stone", title(al));
        click(al, 25);
        assertEquals("|Price: $22", lore(al, 22));
        click(al, 38);
        assertEquals(78, balance(al));
        assertEquals(11, count(al, STONE));
        assertEquals("Blocks (1/2)", title(al));
        saw("You bought 11 x Stone for $22.", "[ShopGUI] Al bought 11 x Stone for $22 from blocks", "[Al] sound ENTITY_ITEM_PICKUP");
        // Page 2 slot 13 cannot be bought. The diamond in slot 10 costs $100, more than the $78
        // left, so the balance stays 78.
        click(al, 50);
        click(al, 13);
        saw("This item cannot be bought.");
        click(al, 10);
        click(al, 38);
        saw("You cannot afford 1 x Diamond, it costs $100.");
        assertEquals(78, balance(al));
        // With the buy GUI off, a click buys at once. The exp shop charges levels: 7 − 5 = 2, with
        // one diamond delivered.
        Settings.enableBuyGUI = false;
        al.setLevel(7);
        cmd(al, "shop exp");
        click(al, 11);
        assertEquals(2, al.getLevel());
        assertEquals(1, count(al, DIAMOND));
    }

    @Test
    void sellItemThroughAmountSelection() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        al.give(STONE, 20);
        cmd(al, "shop blocks");
        // A right click opens the sell amount GUI. Add 10 gives 11, 11 × $0.5 = $5.5, and 20 − 11
        // = 9 stone remain.
        click(al, 10, RIGHT);
        assertEquals("Sell Stone", title(al));
        click(al, 25);
        assertEquals("|Price: $5.5", lore(al, 22));
        click(al, 38);
        assertEquals(5.5, balance(al));
        assertEquals(9, count(al, STONE));
        saw("You sold 11 x Stone for $5.5.", "[ShopGUI] Al sold 11 x Stone for $5.5 to blocks", "[Al] sound ENTITY_EXPERIENCE_ORB_PICKUP");
        click(al, 16, RIGHT);
        saw("This item cannot be sold.");
        // Selling 11 again with only 9 held is refused and leaves the 9 in place.
        click(al, 10, RIGHT);
        click(al, 25);
        click(al, 38);
        saw("You do not have 11 x Stone.");
        assertEquals(9, count(al, STONE));
    }

    @Test
    void sellAllWholeStacksByClickOrButton() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        al.give(COBBLESTONE, 40);
        cmd(al, "shop blocks");
        // A middle click sells whole units of 16. 40 cobblestone holds two units, so 32 are sold
        // for $8 ($4 per unit) and 8 remain.
        click(al, 11, MIDDLE);
        assertEquals(8, count(al, COBBLESTONE));
        assertEquals(8, balance(al));
        saw("You sold all 32 x Cobblestone for $8.", "[Al] sound ENTITY_VILLAGER_YES");
        // 8 + 24 = 32 cobblestone are two units, so the sell-all button in slot 40 prices them at
        // $8. Using it empties the cobblestone and lifts the balance to 16.
        al.give(COBBLESTONE, 24);
        click(al, 11, RIGHT);
        assertEquals("Sell every stack you carry for $8", lore(al, 40));
        click(al, 40);
        assertEquals(0, count(al, COBBLESTONE));
        assertEquals(16, balance(al));
        assertEquals("Blocks (1/2)", title(al));
    }

    @Test
    void bulkGuisTradeWholeStacks() throws IOException {
        start();
        // Only Al holds the buy-more and sell-more permissions that show the whole-stack button in
        // slot 4 of the amount GUI.
        StandInPlayer al = join("Al", 1000, BLOCKS, "shopguiplus.buymore", "shopguiplus.sellmore");
        StandInPlayer bo = join("Bo", 1000, BLOCKS);
        cmd(al, "shop blocks");
        click(al, 10);
        assertEquals("Buy whole stacks", names(al, 4));
        click(al, 4);
        assertEquals("Buy stacks of Stone", title(al));
        // Slot 1 of the bulk GUI buys two stacks: 128 stone for 128 × $2 = $256, leaving 744.
        click(al, 1);
        assertEquals(128, count(al, STONE));
        assertEquals(744, balance(al));
        assertEquals("Blocks (1/2)", title(al));
        // With openBulkGuiImmediately set, a right click goes straight to the sell-stacks GUI, and
        // slot 13 there returns to the shop. Slot 0 later sells one stack: 64 × $0.5 = $32, so 744
        // + 32 = 776.
        Settings.openBulkGuiImmediately = true;
        click(al, 10, RIGHT);
        assertEquals("Sell stacks of Stone", title(al));
        click(al, 13);
        assertEquals("Blocks (1/2)", title(al));
        click(al, 10, RIGHT);
        click(al, 0);
        assertEquals(64, count(al, STONE));
        assertEquals(776, balance(al));
        cmd(bo, "shop blocks");
        // Without the bulk permission, Bo's click is refused and the shop stays open.
        click(bo, 10);
        saw("[Bo] [Shop] You do not have access to this.");
        assertEquals("Blocks (1/2)", title(bo));
    }

    @Test
    void buyPermissionGrantsNodesAndReopensShop() throws IOException {
        start();
        StandInPlayer al = join("Al", 600, EXTRAS);
        cmd(al, "shop extras");
        // The VIP item grants its permission node for $500 (600 → 100) and reopens the shop. A
        // second click is refused, and the $300 kit is unaffordable.
        click(al, 10);
        assertTrue(al.hasPermission("shop.example.vip"));
        assertEquals(100, balance(al));
        assertEquals("Extras", title(al));
        saw("You bought VIP rank for $500.", "[ShopGUI] Al bought VIP rank for $500 from extras");
        click(al, 10);
        saw("You already own VIP rank.");
        click(al, 11);
        saw("You cannot afford Kit access, it costs $300.");
        assertEquals(100, balance(al));
        assertFalse(al.hasPermission("shop.example.kit.starter"));
    }

    @Test
    void buyEnchantmentOntoHeldItem() throws IOException {
        start();
        StandInPlayer al = join("Al", 1000, EXTRAS);
        al.setItemInHand(new ItemStack(DIAMOND_SWORD));
        cmd(al, "shop extras");
        // Slot 13 adds Sharpness 1 for $100 and slot 14 adds level 2 for $250, so 1000 − 350 =
        // 650. The two saw lines come from the two separate buys.
        click(al, 13);
        click(al, 14);
        assertEquals(2, al.getItemInHand().getEnchantmentLevel(Enchantment.DAMAGE_ALL));
        assertEquals(650, balance(al));
        saw("You bought Sharpness for $100.", "[ShopGUI] Al bought Sharpness for $250 from extras");
    }

    @Test
    void buyCommandsRunPerUnitOrOnceAsBuyer() throws IOException {
        // Item a gives 2 paper for $10, i.e. $5 per unit. Item b runs one command as the buyer for
        // $3.
        start("t: {name: T, size: 9, items: {"
                + "a: {type: COMMAND, item: {material: PAPER, quantity: 2}, commands: ['say %PLAYER% x%AMOUNT%'], commandsLimit: 5, buyPrice: 10, slot: 0},"
                + "b: {type: COMMAND, item: {material: BOOK}, commands: ['me hi'], runAsBuyer: true, runSingleCommand: true, buyPrice: 3, slot: 1}}}");
        StandInPlayer al = join("Al", 15, "shopguiplus.shops.t");
        cmd(al, "shop t");
        click(al, 0);
        assertEquals("Buy Paper", title(al));
        // The amount GUI shows the first item's total as 3, bought for 3 × $5 = $15 from a $15
        // balance. Its console command runs 3 times with %AMOUNT% set to 3.
        click(al, 24);
        click(al, 38);
        assertEquals(3, out().split("CONSOLE ran: /say Al x3").length - 1);
        assertEquals(0, balance(al));
        saw("You bought 3 x Paper for $15.");
        Settings.enableBuyGUI = false;
        // At $0, b is refused. After the balance is set to 3, one click runs "/me hi" as Al
        // exactly once and spends all of it.
        click(al, 1);
        saw("You cannot afford this, it costs $3.");
        this.server.getEconomy().setBalance("Al", 3);
        click(al, 1);
        assertEquals(1, out().split("Al ran: /me hi").length - 1);
        assertEquals(0, balance(al));
    }

    @Test
    void guisLockClicksAndCloseWithPlayerOrServer() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        cmd(al, "shop blocks");
        // Clicks outside the top inventory (slot 60) and outside the window (-999) are cancelled
        // while a shop GUI is open. After closing, clicks pass through again.
        assertTrue(click(al, 60).isCancelled());
        assertTrue(click(al, -999).isCancelled());
        al.closeInventory();
        assertFalse(click(al, 0).isCancelled());
        // After quit, /shop fails with the error message. After rejoining it works, and stopping
        // the server closes the GUI back to the player's crafting view.
        this.server.quit("Al");
        cmd(al, "shop");
        saw("[Al] [Shop] An error occurred, please try again.");
        this.server.join("Al");
        cmd(al, "shop blocks");
        assertEquals("Blocks (1/2)", title(al));
        this.server.stop();
        assertEquals("Crafting", title(al));
    }

    @Test
    void otherPluginsUseEventsAndApi() throws IOException {
        start();
        StandInPlayer al = join("Al", 100);
        List<ShopTransactionResultType> results = new ArrayList<>();
        // For buys, the pre-transaction listener sets the price to 1 and the amount to 5, so a
        // 1-stone buy delivers 5 stone for $1 (100 → 99).
        this.server.registerEvents(new Listener() {
            @EventHandler
            public void pre(ShopPreTransactionEvent event) {
                if (event.getShopAction() == ShopAction.BUY) {
                    event.setPrice(1);
                    event.setAmount(5);
                }
            }

            @EventHandler
            public void post(ShopPostTransactionEvent event) {
                results.add(event.getResult().getResult());
            }
        }, ShopGuiPlugin.getInstance());
        ShopManager shops = ShopGuiPlugin.getInstance().getShopManager();
        // The shop lookup matches "BLOCKS" to the blocks shop, so IDs are looked up regardless of
        // case.
        ShopItem stone = shops.getShopById("BLOCKS").getShopItem(1, 10);
        ShopItem expDiamond = shops.getShopById("exp").getShopItem(1, 11);
        assertEquals(ShopTransactionResultType.SUCCESS, shops.handleItemBuy(al, stone, 1, false).getResult());
        assertEquals(5, count(al, STONE));
        assertEquals(99, balance(al));
        // Selling 4 from the hand at $0.5 each adds $2 (99 → 101) and leaves 1 stone. Together
        // with the buy, this fires the two post events counted at the end.
        shops.handleItemSellHand(al, stone, 4, false, false);
        assertEquals(1, count(al, STONE));
        assertEquals(101, balance(al));
        assertSame(stone, shops.findShopItemByItemStack(new ItemStack(STONE), false));
        // The player-aware lookup gives null for Al, who holds no blocks permission. The flag-true
        // lookup gives null for 8 cobblestone, which is below its 16 unit.
        assertNull(shops.findShopItemByItemStack(al, new ItemStack(STONE), false));
        assertNull(shops.findShopItemByItemStack(new ItemStack(COBBLESTONE, 8), true));
        Settings.sellAllFindMaxSellPrice = true;
        // With sellAllFindMaxSellPrice set, the diamond lookup picks the listing with the highest
        // sell price, which is 50.
        assertEquals(50, shops.findShopItemByItemStack(new ItemStack(DIAMOND), false).getSellPrice());
        SellAllResults sold = new SellAllResults();
        // Results for the same item are merged, giving quantity 2 + 2 = 4. Earnings are kept per
        // economy, so the total lists dollars and levels in either order.
        sold.addSellResult(stone, 2, 1);
        sold.addSellResult(stone, 2, 1);
        sold.addSellResult(expDiamond, 1, 2);
        assertEquals(4, sold.getResults().get(0).getQuantity());
        String total = sold.getTotalEarningsList();
        assertTrue(total.equals("$2 and 2 lvl") || total.equals("2 lvl and $2"), total);
        assertEquals(2, results.size());
    }

    @Test
    void transactionsAreLoggedToFileAndConsole() throws IOException {
        start();
        StandInPlayer al = join("Al", 10, BLOCKS);
        Settings.enableBuyGUI = false;
        Settings.logToConsole = false;
        Settings.logToFile = true;
        Settings.logFormatBuy = "B %player% %amount% %item% %price% %shop%";
        cmd(al, "shop blocks");
        click(al, 10);
        File log = file("transactions.log");
        // With the file log on and the console log off, one line is written as "[yyyy-MM-dd
        // HH:mm:ss] " followed by the custom buy format.
        assertTrue(new String(Files.readAllBytes(log.toPath())).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] B Al 1 Stone \\$2 blocks\\R"));
        assertFalse(out().contains("B Al"));
        Settings.logToConsole = true;
        Settings.logToFile = false;
        // With only the console log on, the second buy is printed, and the file stays at one line.
        click(al, 10);
        saw("[ShopGUI] B Al 1 Stone $2 blocks");
        assertEquals(1, Files.readAllLines(log.toPath()).size());
    }
}
