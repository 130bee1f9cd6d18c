// Stand-in server console: reads commands that drive the stand-in server and prints what happens.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {
    private static final String USAGE = "Commands: join P | quit P | perm P node | world P name | money P amount | level P n"
            + " | give P MATERIAL n | hold P MATERIAL n | cmd P line | console line | click P rawSlot [CLICKTYPE]"
            + " | close P | show P | sleep ms | stop";

    private final StandInServer server;
    private final PrintStream out;

    public Console(StandInServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("server"), System.out);
        server.enable();
        Console console = new Console(server, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            console.execute(line);
        }
        console.execute("stop");
    }

    public void execute(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) {
            return;
        }
        print("> " + line.trim());
        try {
            switch (w[0]) {
                case "join":
                    this.server.join(w[1]);
                    break;
                case "quit":
                    player(w[1]);
                    this.server.quit(w[1]);
                    break;
                case "perm":
                    player(w[1]).addPermission(null, w[2]);
                    break;
                case "world":
                    player(w[1]).setWorld(w[2]);
                    break;
                case "money":
                    this.server.getEconomy().setBalance(w[1], Double.parseDouble(w[2]));
                    break;
                case "level":
                    player(w[1]).setLevel(Integer.parseInt(w[2]));
                    break;
                case "give":
                    int left = player(w[1]).give(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3]));
                    if (left > 0) {
                        print("[console] " + left + " " + w[2] + " did not fit");
                    }
                    break;
                case "hold":
                    player(w[1]).setItemInHand(new ItemStack(Material.valueOf(w[2].toUpperCase()), Integer.parseInt(w[3])));
                    break;
                case "cmd":
                    player(w[1]).performCommand(line.trim().split("\\s+", 3)[2].replaceFirst("^/", ""));
                    break;
                case "console":
                    this.server.dispatchCommand(this.server.getConsoleSender(), line.trim().split("\\s+", 2)[1].replaceFirst("^/", ""));
                    break;
                case "click":
                    InventoryClickEvent event = this.server.click(player(w[1]), Integer.parseInt(w[2]),
                            w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
                    print("[click] " + w[1] + " slot " + w[2] + " " + event.getClick() + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                    break;
                case "close":
                    player(w[1]).closeInventory();
                    break;
                case "show":
                    show(player(w[1]));
                    break;
                case "sleep":
                    Thread.sleep(Long.parseLong(w[1]));
                    break;
                case "stop":
                    this.server.stop();
                    break;
                default:
                    print(USAGE);
            }
        } catch (RuntimeException | InterruptedException e) {
            print("[console] " + e);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = this.server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private void show(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        print("[show] " + player.getName() + " view: " + view.getTitle());
        showSlots(view.getTopInventory());
        print("[show] " + player.getName() + " inventory:");
        showSlots(player.getInventory());
        print("[show] " + player.getName() + " balance: " + String.format(Locale.ROOT, "%.2f", this.server.getEconomy().getBalance(player))
                + ", level: " + player.getLevel());
    }

    private void showSlots(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder text = new StringBuilder("  slot " + i + ": " + item.getAmount() + " x " + item.getType());
            if (meta.hasDisplayName()) {
                text.append(" \"").append(meta.getDisplayName()).append("\"");
            }
            for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
                text.append(" ").append(entry.getKey().getName()).append(" ").append(entry.getValue());
            }
            print(text.toString());
            if (meta.hasLore()) {
                for (String lore : meta.getLore()) {
                    print("      " + lore);
                }
            }
        }
    }

    private void print(String line) {
        this.out.println(ChatColor.stripColor(line));
    }
}
