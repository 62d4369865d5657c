/*
 * Gives each test a fresh StandInServer on its own folder, with the plug-in loaded and its first
 * database work finished before the test body runs. Helpers then act as players and read results
 * back from the open menu, chat, balances, the plug-in's listings and, over a separate JDBC
 * connection, the SQLite file. drain() is the sync point that lets reads see every earlier write.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldedex.auctionhouse.database.DatabaseManager;
import com.caldedex.auctionhouse.model.AuctionListing;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plug-in as the stand-in server loads it, on a new data folder for each test. */
abstract class ServerTest {

    /**
     * JUnit makes a new empty folder for each test, so no data carries over from one test to the
     * next; restart() keeps the same one.
     */
    @TempDir
    File folder;
    StandInServer server;
    AuctionHousePlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder);
        plugin = (AuctionHousePlugin) server.getPlugin();
        drain();
    }

    @AfterEach
    void stop() throws Exception {
        // Draining first lets queued writes finish before the server stops.
        drain();
        server.stop();
    }

    void restart() throws Exception {
        // The folder is reused, so the new start reads the files and database the old one left
        // behind.
        stop();
        start();
    }

    File dataFile(String name) {
        return new File(folder, "plugins/AuctionHouse/" + name);
    }

    ThreadPoolExecutor executor() throws Exception {
        Field field = DatabaseManager.class.getDeclaredField("executor");
        field.setAccessible(true);
        // Reads DatabaseManager's private executor field by reflection; the cast fails if that
        // field holds another kind of executor.
        return (ThreadPoolExecutor) field.get(plugin.getDatabaseManager());
    }

    /** Waits until the database manager has run every task handed to it, such as the first load. */
    void drain() throws Exception {
        ThreadPoolExecutor executor = executor();
        if (executor.isShutdown()) {
            // After a stop the queue takes no new task, so waiting for termination takes the place
            // of draining; a timeout fails the assertion.
            assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
            return;
        }
        // The database runs its tasks one at a time, in order: one handed in now runs after the others.
        executor.submit(() -> null).get(10, TimeUnit.SECONDS);
    }

    long count(String sql) throws Exception {
        drain();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dataFile("auctionhouse.db"));
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            // An empty result counts as 0, and a SQL error fails the test as an AssertionError.
            return result.next() ? result.getLong(1) : 0;
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    Player join(String name) {
        // Every player starts with 1000, which the balance arithmetic in the tests relies on.
        return server.join(name, 1000);
    }

    void hold(Player player, Material material, int amount) {
        player.getInventory().setItemInMainHand(new ItemStack(material, amount));
    }

    /** The player holds one of the material and types the command, e.g. "ah sell 100". */
    void list(Player player, Material material, String command) {
        hold(player, material, 1);
        server.command(player, command);
    }

    /** Opens /ah, clicks the listing in that slot and the confirm or bid button, then types in chat. */
    void bid(Player player, int slot, String typed) {
        server.command(player, "ah");
        server.click(player, slot);
        // Slot 11 is the same button for a buy and for a bid; tick(1) lets work the plug-in
        // schedules from chat run before the caller checks.
        server.click(player, 11);
        server.chat(player, typed);
        server.tick(1);
    }

    double balance(Player player) {
        return server.economy.getBalance(player);
    }

    String said(Player player) {
        // Colours are stripped and messages joined with newlines, so contains() checks ignore
        // colour codes.
        return player.getMessages().stream().map(ChatColor::stripColor).collect(Collectors.joining("\n"));
    }

    List<AuctionListing> active() {
        return plugin.getAuctionManager().getActiveListings();
    }

    /** The materials in a player's open menu, in slot order, up to the given slot. */
    List<Material> shown(Player player, int slots) {
        // Empty slots are dropped, so an index in the list is not the slot number.
        return Arrays.stream(player.getOpenInventory().getContents()).limit(slots)
                .filter(item -> item != null).map(ItemStack::getType).toList();
    }

    String name(Player player, int slot) {
        return ChatColor.stripColor(player.getOpenInventory().getItem(slot).getItemMeta().getDisplayName());
    }

    boolean holds(Player player, Material material) {
        return Arrays.stream(player.getInventory().getContents()).anyMatch(item -> item != null && item.getType() == material);
    }
}
