/*
 * Starts the plug-in and checks its data files, its two database tables, the /ah menu and an
 * unknown subcommand, and that stopping shuts the database executor. It then sells a held stack at
 * a fixed price after three rejected tries.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The plug-in starts and stops in the server, and sells the item in hand. */
class PluginTest extends ServerTest {

    @Test
    void enablesWithItsFilesTablesCommandAndMenuThenDisables() throws Exception {
        for (String file : List.of("config.yml", "messages.yml", "gui.yml", "auctionhouse.db")) {
            assertTrue(dataFile(file).isFile(), file);
        }
        assertEquals(2, count("SELECT COUNT(*) FROM sqlite_master WHERE name IN ('ah_auctions', 'ah_transactions')"));
        Player steve = join("Steve");
        server.command(steve, "ah");
        // substring(2) drops the two-character colour code that opens the title.
        assertEquals("Auction House", steve.getOpenInventory().getTitle().substring(2));
        server.command(steve, "ah fly");
        assertTrue(said(steve).contains("Unknown subcommand"));

        // Stopping here leaves the @AfterEach stop() to find the executor already shut down, which
        // drain() allows for.
        server.stop();
        assertTrue(executor().isShutdown());
    }

    @Test
    void sellsTheHeldItemForAFixedPrice() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        hold(steve, Material.DIAMOND, 3);
        server.command(steve, "ah sell abc");
        server.command(steve, "ah sell 0.5");
        server.command(steve, "ah sell");
        assertTrue(said(steve).contains("abc is not a valid number."));
        assertTrue(said(steve).contains("The price must be at least $1.00."));
        assertTrue(said(steve).contains("Usage: /ah sell <price>"));
        // None of the three bad commands charged the fee or took the three diamonds.
        assertEquals(1000, balance(steve));
        assertEquals(3, steve.getInventory().getItemInMainHand().getAmount());
        assertTrue(active().isEmpty());

        server.command(steve, "ah sell 100");
        // A valid sale costs a 50 fee, and the whole stack of 3 goes into the listing.
        assertEquals(950, balance(steve));
        assertEquals(List.of(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), steve.getSounds());
        assertTrue(steve.getInventory().getItemInMainHand().getType().isAir());
        server.command(alex, "ah");
        assertEquals(Material.DIAMOND, alex.getOpenInventory().getItem(0).getType());
        assertEquals(3, alex.getOpenInventory().getItem(0).getAmount());
        assertTrue(alex.getOpenInventory().getItem(0).getItemMeta().getLore().contains("§7Price: §6$100.00"));
    }
}
