/*
 * Checks that a listing comes back after a restart, with its custom name and lore, its price and
 * its seller, while a cancelled one does not. This runs on the default SQLite and on MySQL. The
 * MySQL case starts from dropped tables and a config.yml that switches storage before the shared
 * checks run.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caldedex.auctionhouse.model.AuctionListing;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Listings survive a restart, on SQLite and on MySQL (the local MariaDB that test.sh starts). */
class StorageTest extends ServerTest {

    @Test
    void keepsListingsOverARestartOnSqlite() throws Exception {
        restartKeepsListings();
    }

    @Test
    void keepsListingsOverARestartOnMysql() throws Exception {
        try (Connection connection = DriverManager.getConnection(
                "jdbc:mysql://localhost:3306/auctionhouse", "auctionhouse", "auctionhouse")) {
            // Dropping both tables makes the run start empty, so the one listing left can only
            // come from this run.
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS ah_auctions, ah_transactions");
        }
        // Written after the first start created config.yml, then read by restart(); only the
        // storage settings are given.
        Files.writeString(dataFile("config.yml").toPath(), "storage:\n  type: MYSQL\n  mysql:\n"
                + "    host: localhost\n    username: auctionhouse\n    password: auctionhouse\n");
        restart();
        restartKeepsListings();
    }

    private void restartKeepsListings() throws Exception {
        Player steve = join("Steve");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName("Excalibur");
        meta.setLore(List.of("Forged in fire"));
        sword.setItemMeta(meta);
        steve.getInventory().setItemInMainHand(sword);
        server.command(steve, "ah sell 250");
        list(steve, Material.BREAD, "ah sell 5");
        AuctionListing bread = active().stream().filter(l -> l.getItem().getType() == Material.BREAD).findFirst().orElseThrow();
        // Cancelled directly through the manager, not the menu; after the restart only the sword
        // is loaded.
        plugin.getAuctionManager().cancelListing(steve, bread.getId());

        restart();
        List<AuctionListing> loaded = plugin.getAuctionManager().getAllListings();
        assertEquals(1, loaded.size());
        AuctionListing listing = loaded.get(0);
        assertEquals("Excalibur", listing.getItem().getItemMeta().getDisplayName());
        assertEquals(List.of("Forged in fire"), listing.getItem().getItemMeta().getLore());
        assertEquals(250, listing.getPrice());
        assertEquals(steve.getUniqueId(), listing.getSellerId());
        Player alex = join("Alex");
        server.command(alex, "ah");
        // The name is checked in the menu too, which shows the stored item meta reaches the
        // display.
        assertEquals("Excalibur", name(alex, 0));
    }
}
