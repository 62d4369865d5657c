/*
 * Boots the auction house. onEnable writes the default config and builds each manager in turn,
 * giving each the plugin itself. It connects the database, loads the listings and starts the
 * expiry task, then registers the player and menu listeners and the command executor. Other code
 * reaches the managers through the getters, so the plugin object is the hub they share. onDisable
 * only closes the database.
 */
package com.caldedex.auctionhouse;

import com.caldedex.auctionhouse.command.AuctionCommand;
import com.caldedex.auctionhouse.config.ConfigManager;
import com.caldedex.auctionhouse.config.GuiConfigManager;
import com.caldedex.auctionhouse.config.MessageManager;
import com.caldedex.auctionhouse.database.DatabaseManager;
import com.caldedex.auctionhouse.inventory.GUIListener;
import com.caldedex.auctionhouse.inventory.GUIManager;
import com.caldedex.auctionhouse.listener.PlayerListener;
import com.caldedex.auctionhouse.manager.AuctionManager;
import com.caldedex.auctionhouse.manager.CategoryManager;
import com.caldedex.auctionhouse.manager.ChatInputManager;
import com.caldedex.auctionhouse.manager.EconomyManager;
import com.caldedex.auctionhouse.manager.SoundManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: creates the managers in the order they need each other, then registers
 * the listeners and the /auctionhouse command.
 */
public class AuctionHousePlugin extends JavaPlugin {

    /**
     * Assigned in declaration order by onEnable; a manager that reads another through a getter in
     * its constructor sees null for any manager created after it.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private GuiConfigManager guiConfigManager;
    private CategoryManager categoryManager;
    private SoundManager soundManager;
    private EconomyManager economyManager;
    private DatabaseManager databaseManager;
    private ChatInputManager chatInputManager;
    private GUIManager guiManager;
    private AuctionManager auctionManager;

    @Override
    public void onEnable() {
        // Runs first so config.yml exists on disk before ConfigManager reads it.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        guiConfigManager = new GuiConfigManager(this);
        categoryManager = new CategoryManager(this);
        soundManager = new SoundManager(this);
        economyManager = new EconomyManager(this);
        // Without an economy the plug-in runs on; has and withdraw answer false.
        if (!economyManager.setup()) {
            getLogger().warning("No Vault economy found: listing fees, purchases and bids will be refused.");
        }
        // The database is connected before the auction manager is built and before loadAll runs.
        databaseManager = new DatabaseManager(this);
        databaseManager.connect();
        chatInputManager = new ChatInputManager();
        guiManager = new GUIManager();
        auctionManager = new AuctionManager(this);
        auctionManager.loadAll();
        auctionManager.startExpirationTask();

        // Listeners and the command are registered last, so no event or command arrives before
        // every manager is in place.
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new GUIListener(guiManager), this);
        getCommand("auctionhouse").setExecutor(new AuctionCommand(this));
    }

    @Override
    public void onDisable() {
        // The field is still null when onEnable stopped before reaching the database, for instance
        // on an exception in an earlier constructor.
        if (databaseManager != null) {
            databaseManager.close();
        }
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public GuiConfigManager getGuiConfigManager() {
        return guiConfigManager;
    }

    public CategoryManager getCategoryManager() {
        return categoryManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public ChatInputManager getChatInputManager() {
        return chatInputManager;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public AuctionManager getAuctionManager() {
        return auctionManager;
    }
}
