// Stand-in server: loads the plug-in named by plugin.yml, keeps players, events, commands and Vault services in memory.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class StandInServer implements Server, PluginManager, ServicesManager {
    private final File folder;
    private final PrintStream out;
    private final Logger logger;
    private final StandInEconomy economy = new StandInEconomy();
    private final ConsoleCommandSender console = new ConsoleSender();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<PluginCommand, String> usages = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private JavaPlugin plugin;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.logger = logger("Server", out);
        register(Economy.class, this.economy);
        register(Permission.class, new StandInPermission());
    }

    public void enable() {
        Bukkit.setServer(this);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            this.logger.info("No plugin.yml on the class path, no plug-in loaded");
            return;
        }
        Map<?, ?> description;
        try (InputStream in = url.openStream()) {
            description = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            this.plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in of " + url, e);
        }
        String name = (String) description.get("name");
        Object commandsDescription = description.get("commands");
        if (commandsDescription instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) commandsDescription).entrySet()) {
                PluginCommand command = new PluginCommand(entry.getKey().toString(), this.plugin);
                List<Object> labels = new ArrayList<>();
                labels.add(entry.getKey());
                Object aliases = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("aliases") : null;
                Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
                this.usages.put(command, usage == null ? "/<command>" : usage.toString());
                if (aliases instanceof List) {
                    labels.addAll((List<?>) aliases);
                } else if (aliases != null) {
                    labels.add(aliases);
                }
                for (Object label : labels) {
                    this.commands.put(label.toString().toLowerCase(), command);
                }
            }
        }
        this.plugin.init(this, name, new File(this.folder, "plugins/" + name), logger(name, this.out));
        this.plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
        this.plugin.onEnable();
    }

    public void stop() {
        if (this.plugin != null) {
            this.plugin.getLogger().info("Disabling " + this.plugin.getName());
            this.plugin.onDisable();
        }
        this.registrations.clear();
    }

    public void print(String line) {
        this.out.println(ChatColor.stripColor(line));
    }

    public StandInEconomy getEconomy() {
        return this.economy;
    }

    public StandInPlayer join(String name) {
        StandInPlayer player = this.players.computeIfAbsent(name, n -> new StandInPlayer(this, n));
        this.online.put(name, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        callEvent(event);
        if (event.getJoinMessage() != null) {
            print(event.getJoinMessage());
        }
        return player;
    }

    public void quit(String name) {
        StandInPlayer player = this.online.get(name);
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, name + " left the game");
        callEvent(event);
        this.online.remove(name);
        if (event.getQuitMessage() != null) {
            print(event.getQuitMessage());
        }
    }

    public StandInPlayer getPlayer(String name) {
        return this.online.get(name);
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(this.online.values());
    }

    public InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        int topSize = view.getTopInventory().getSize();
        SlotType slotType = rawSlot == -999 ? SlotType.OUTSIDE : rawSlot >= topSize + 27 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, type);
        callEvent(event);
        return event;
    }

    @Override
    public String getBukkitVersion() {
        // Fixed string here, whereas a real server reports the version it is running.
        return "1.16.5-R0.1-SNAPSHOT";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this.console;
    }

    @Override
    public Logger getLogger() {
        return this.logger;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return this.commands.get(name.toLowerCase());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (runPluginCommand(sender, commandLine)) {
            return true;
        }
        print("[command] " + sender.getName() + " ran: /" + commandLine);
        return false;
    }

    boolean runPluginCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase();
        PluginCommand command = this.commands.get(label);
        if (command == null) {
            return false;
        }
        // The executor runs with no permission test first, unlike Bukkit's PluginCommand, which
        // checks the command's permission before calling its executor.
        if (command.getExecutor() == null) {
            sender.sendMessage("Unknown command.");
        } else if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length))) {
            sender.sendMessage(this.usages.get(command).replace("<command>", label));
        }
        return true;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Listeners are registered even when the plug-in is not enabled, unlike Bukkit, which
        // throws IllegalPluginAccessException in that case.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            checkHandlerList(type);
            method.setAccessible(true);
            this.registrations.add(new Registration(listener, plugin, method, handler, type));
        }
    }

    private static void checkHandlerList(Class<?> type) {
        for (Class<?> c = type; c != Event.class && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("getHandlerList");
                return;
            } catch (NoSuchMethodException e) {
                continue;
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration r : new ArrayList<>(this.registrations)) {
                // A handler gets every event that is an instance of its parameter type. Bukkit
                // instead calls only the handler list of the class that declares getHandlerList,
                // so a subclass event with its own list would not reach a handler for its
                // superclass there.
                if (r.handler.priority() != priority || !r.type.isInstance(event)
                        || r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                    continue;
                }
                try {
                    r.method.invoke(r.listener, event);
                } catch (InvocationTargetException e) {
                    this.logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = this.services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    public <T> void register(Class<T> service, T provider) {
        this.services.put(service, provider);
    }

    public void unregister(Class<?> service) {
        this.services.remove(service);
    }

    private static Logger logger(String name, PrintStream out) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel().getName() + ": ";
                out.println(ChatColor.stripColor("[" + name + "] " + level + new SimpleFormatter().formatMessage(record)));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private static final class Registration {
        private final Listener listener;
        private final Plugin plugin;
        private final Method method;
        private final EventHandler handler;
        private final Class<?> type;

        private Registration(Listener listener, Plugin plugin, Method method, EventHandler handler, Class<?> type) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.handler = handler;
            this.type = type;
        }
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[CONSOLE] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }
}
