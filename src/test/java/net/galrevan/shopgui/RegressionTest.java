/*
 * Tests for three specific behaviours. A shop's own next-page item appears on a page that has a
 * next page. The amount GUI drops a click that comes right after another. Permission lore switches
 * from not owned to owned after buying.
 */
package net.galrevan.shopgui;

import static org.bukkit.Material.PAPER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import net.galrevan.shopgui.config.Settings;

import org.junit.jupiter.api.Test;

import standin.server.StandInPlayer;

class RegressionTest extends ServerTest {
    @Test
    void shopOwnNextPageItemShowsOnPageWithNextPage() throws IOException {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        cmd(al, "shop blocks");
        assertEquals(PAPER, type(al, 50));
        assertEquals("More: ores", names(al, 50));
    }

    @Test
    void amountClickRightAfterAnotherIsDropped() throws Exception {
        start();
        StandInPlayer al = join("Al", 0, BLOCKS);
        // The amount-selection guard is switched on while the general click cooldown is off, so
        // only the guard can drop clicks.
        Settings.enableAmountSelectionFix = true;
        Settings.guiClickCooldown = 0;
        cmd(al, "shop blocks");
        click(al, 10);
        // The amount starts at 1 and the first "Add 1" makes 2. The immediate second one is
        // dropped, and after a 120 ms pause the next one counts, giving 3.
        click(al, 24);
        click(al, 24);
        assertEquals(2, top(al).getItem(22).getAmount());
        Thread.sleep(120);
        click(al, 24);
        assertEquals(3, top(al).getItem(22).getAmount());
    }

    @Test
    void permissionLoreSaysNotOwnedThenOwned() throws IOException {
        start();
        StandInPlayer al = join("Al", 1000, EXTRAS);
        cmd(al, "shop extras");
        assertEquals("|Price: $500|Not owned", lore(al, 10));
        // Buying the permission rebuilds the lore, so the same slot now reads "Owned".
        click(al, 10);
        assertEquals("|Price: $500|Owned", lore(al, 10));
    }
}
