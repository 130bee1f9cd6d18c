/*
 * Boots the plug-in in a fixed order and then acts as the shared hub for the other classes.
 * onEnable sets the static instance and reads config.yml and lang.yml into the static Settings and
 * Lang. It then builds the economy, permission, player, sound and shop managers, loads the shops,
 * and registers the listener and the /shop executor. Other classes reach the managers through
 * getInstance() and the getters, so those return null until onEnable has run. log sends each
 * transaction line to the console, to transactions.log, or both, as Settings decides.
 */
package net.galrevan.shopgui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galrevan.shopgui.command.ShopCommand;
import net.galrevan.shopgui.config.ConfigFile;
import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.config.Settings;
import net.galrevan.shopgui.config.ShopFileManager;
import net.galrevan.shopgui.database.Callback;
import net.galrevan.shopgui.economy.EconomyManager;
import net.galrevan.shopgui.listener.PlayerListener;
import net.galrevan.shopgui.player.PlayerData;
import net.galrevan.shopgui.player.PlayerManager;
import net.galrevan.shopgui.shop.ShopManager;
import net.galrevan.shopgui.sound.SoundManager;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start class: loads its files, economies, menus and shops, registers /shop and the
 * listener, and writes warnings and the transaction log.
 */
public class ShopGuiPlugin extends JavaPlugin {
    /**
     * Set first thing in onEnable, because Settings.loadItem, GuiClickActions.load and the
     * EconomyManager constructor warn through getInstance() and would hit a null pointer if they
     * ran before it.
     */
    private static ShopGuiPlugin instance;

    private ConfigFile configMain;
    private ShopFileManager shopFileManager;
    private EconomyManager economyManager;
    private Permission permissions;
    private PlayerManager playerManager;
    private SoundManager soundManager;
    private ShopManager shopManager;

    public static ShopGuiPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;

        // Both files are copied from the jar when absent, so Settings.load and Lang.load below
        // always get a file to read; the defaults given to the config getters cover any keys it
        // lacks.
        this.configMain = new ConfigFile(this, "config.yml");
        ConfigFile configLang = new ConfigFile(this, "lang.yml");
        this.shopFileManager = new ShopFileManager(this);
        Settings.load(this.configMain.getConfig());
        Lang.load(configLang.getConfig());

        this.economyManager = new EconomyManager(this.configMain.getConfig());
        // Vault permissions are optional: with no provider registered the field stays null and
        // enablePermissions() reports false.
        RegisteredServiceProvider<Permission> permissionRegistration = Bukkit.getServicesManager().getRegistration(Permission.class);
        if (permissionRegistration != null) {
            this.permissions = permissionRegistration.getProvider();
        }
        this.playerManager = new PlayerManager();
        this.soundManager = new SoundManager(this.configMain.getConfig());

        this.shopManager = new ShopManager(this);
        this.shopManager.load();

        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        getCommand("shop").setExecutor(new ShopCommand(this));

        // Loads data for players already online at enable time, as after a reload; both callbacks
        // ignore the outcome.
        for (Player player : Bukkit.getOnlinePlayers()) {
            this.playerManager.loadData(player, new Callback<PlayerData>() {
                @Override
                public void onSuccess(PlayerData playerData) {
                }

                @Override
                public void onFailure(PlayerData playerData) {
                }
            });
        }
    }

    @Override
    public void onDisable() {
        this.shopManager.closeAllGuis();
    }

    public void warning(String message) {
        getLogger().warning(message);
    }

    /**
     * Each call opens transactions.log in append mode and closes it again through
     * try-with-resources, so lines accumulate across restarts. A write failure only produces a
     * warning and never reaches the caller. Colour codes are stripped for the file but kept for
     * the console, so a line "Bought §a5" is written as "[<timestamp>] Bought 5", with the
     * timestamp in the yyyy-MM-dd HH:mm:ss pattern.
     */
    public void log(String line) {
        if (Settings.logToConsole) {
            getLogger().info(line);
        }

        if (Settings.logToFile) {
            try (FileWriter writer = new FileWriter(new File(getDataFolder(), "transactions.log"), true)) {
                writer.write("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + ChatColor.stripColor(line) + System.lineSeparator());
            } catch (IOException ex) {
                warning("Could not write to transactions.log: " + ex.getMessage());
            }
        }
    }

    public ConfigFile getConfigMain() {
        return this.configMain;
    }

    public ShopFileManager getShopFileManager() {
        return this.shopFileManager;
    }

    public EconomyManager getEconomyManager() {
        return this.economyManager;
    }

    /**
     * True only when a Vault permission provider was found at enable time; getPermissions()
     * returns null otherwise.
     */
    public boolean enablePermissions() {
        return this.permissions != null;
    }

    public Permission getPermissions() {
        return this.permissions;
    }

    public PlayerManager getPlayerManager() {
        return this.playerManager;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public ShopManager getShopManager() {
        return this.shopManager;
    }
}
