/*
 * Gives each plugin test a fresh StandInServer rooted at a JUnit temporary directory, with
 * everything it prints captured in memory, and stops that server afterwards. Subclasses place
 * config and shop YAML under plugins/ShopGUI, then call start, which writes the shop files and
 * enables the server. After that they join players with a balance and permission nodes, drive
 * commands and inventory clicks, and check the open inventory, balances, item counts and printed
 * text.
 */
package net.galrevan.shopgui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInPlayer;
import standin.server.StandInServer;

public abstract class ServerTest {
    protected static final String BLOCKS = "shopguiplus.shops.blocks";
    protected static final String EXTRAS = "shopguiplus.shops.extras";

    @TempDir
    protected File dir;
    protected StandInServer server;
    /**
     * Holds all server output for the current test; out and saw decode it as UTF-8.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void create() {
        this.server = new StandInServer(this.dir, new PrintStream(this.out, true));
    }

    @AfterEach
    void stop() {
        this.server.stop();
    }

    /**
     * Resolves a path under plugins/ShopGUI in the temporary directory, so file("shops/t0.yml")
     * points at dir/plugins/ShopGUI/shops/t0.yml.
     */
    protected File file(String path) {
        return new File(this.dir, "plugins/ShopGUI/" + path);
    }

    protected void write(String path, String text) throws IOException {
        // Parent folders must exist before Files.write, which replaces any earlier content of the
        // file.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected void config(String from, String to) throws IOException {
        // The \A delimiter matches only at the start of input, so next returns the whole resource;
        // every occurrence of from is replaced, and an absent from leaves the copy unchanged.
        write("config.yml", new Scanner(getClass().getResourceAsStream("/config.yml"), "UTF-8").useDelimiter("\\A").next().replace(from, to));
    }

    protected void start(String... shops) throws IOException {
        // Shops are written in argument order as shops/t0.yml, shops/t1.yml and so on, all before
        // the server is enabled.
        for (int i = 0; i < shops.length; i++) {
            write("shops/t" + i + ".yml", shops[i]);
        }
        this.server.enable();
    }

    protected StandInPlayer join(String name, double money, String... nodes) {
        StandInPlayer p = this.server.join(name);
        this.server.getEconomy().setBalance(name, money);
        for (String node : nodes) {
            p.addPermission(null, node);
        }
        return p;
    }

    protected void cmd(StandInPlayer p, String line) {
        p.performCommand(line);
    }

    protected InventoryClickEvent click(StandInPlayer p, int slot) {
        return click(p, slot, ClickType.LEFT);
    }

    protected InventoryClickEvent click(StandInPlayer p, int slot, ClickType type) {
        return this.server.click(p, slot, type);
    }

    protected Inventory top(StandInPlayer p) {
        return p.getOpenInventory().getTopInventory();
    }

    protected String title(StandInPlayer p) {
        return ChatColor.stripColor(p.getOpenInventory().getTitle());
    }

    protected Material type(StandInPlayer p, int slot) {
        // An empty slot gives null rather than throwing.
        return top(p).getItem(slot) == null ? null : top(p).getItem(slot).getType();
    }

    protected String names(StandInPlayer p, int... slots) {
        List<String> names = new ArrayList<>();
        for (int slot : slots) {
            // An empty slot throws NullPointerException here; colour codes are stripped and names
            // joined with |, e.g. "Blocks|Extras".
            names.add(ChatColor.stripColor(top(p).getItem(slot).getItemMeta().getDisplayName()));
        }
        return String.join("|", names);
    }

    protected String lore(StandInPlayer p, int slot) {
        ItemMeta meta = top(p).getItem(slot).getItemMeta();
        // Lore lines are joined with | before colours are stripped; an item without lore gives an
        // empty string.
        return meta.hasLore() ? ChatColor.stripColor(String.join("|", meta.getLore())) : "";
    }

    protected double balance(StandInPlayer p) {
        return this.server.getEconomy().getBalance(p);
    }

    protected List<Integer> stacks(StandInPlayer p, Material material) {
        List<Integer> stacks = new ArrayList<>();
        // Amounts come out in inventory slot order, so a stack of 64 and one of 16 give [64, 16],
        // and count gives 80.
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                stacks.add(item.getAmount());
            }
        }
        return stacks;
    }

    protected int count(StandInPlayer p, Material material) {
        return stacks(p, material).stream().mapToInt(Integer::intValue).sum();
    }

    protected String out() {
        return new String(this.out.toByteArray(), StandardCharsets.UTF_8);
    }

    protected void saw(String... texts) {
        for (String text : texts) {
            // Each text must appear somewhere in everything printed so far; the failure message is
            // built only when the check fails.
            assertTrue(out().contains(text), () -> "missing \"" + text + "\" in:\n" + out());
        }
    }
}
