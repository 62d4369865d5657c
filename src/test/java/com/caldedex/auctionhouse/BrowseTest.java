/*
 * Drives the main auction menu as a second player would: listings are made with list(), then /ah
 * is opened, slots are clicked, and shown() reads back the materials in the first 45 slots. Fixed
 * slots carry the controls these tests rely on. Slots 53 and 45 page forward and back, 47 opens
 * the category menu, and 49 cycles the sort order.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Pages, the category filter, the sort order and search in the main menu. */
class BrowseTest extends ServerTest {

    @Test
    void showsFortyFiveListingsAPage() {
        // Raised to 50 so that all fifty sell commands below go through, whatever cap the plug-in
        // would otherwise apply.
        plugin.getConfig().set("listings.max-active-per-player", 50);
        // This is 10,000 rather than join()'s 1000, so the fees charged on fifty listings cannot
        // run Steve out of money.
        Player steve = server.join("Steve", 10_000);
        for (int i = 0; i < 50; i++) {
            list(steve, Material.STONE, "ah sell 10");
        }
        Player alex = join("Alex");
        server.command(alex, "ah");
        assertEquals(45, shown(alex, 45).size());
        // Fifty listings at 45 a page leave 5 on the second page, and clicking next again on that
        // last page keeps it there.
        server.click(alex, 53);
        assertEquals(5, shown(alex, 45).size());
        server.click(alex, 53);
        assertEquals(5, shown(alex, 45).size());
        // The first click goes back to page one; the second checks that going back from the first
        // page stays put.
        server.click(alex, 45);
        server.click(alex, 45);
        assertEquals(45, shown(alex, 45).size());
    }

    @Test
    void filtersByTheCategoryChosenInTheCategoryMenu() {
        Player steve = join("Steve");
        list(steve, Material.DIAMOND_SWORD, "ah sell 100");
        list(steve, Material.BREAD, "ah sell 5");
        Player alex = join("Alex");
        server.command(alex, "ah");
        // Slot 47 swaps in the category menu, whose slot 0 is Weapons; choosing it returns to the
        // listings of that category only.
        server.click(alex, 47);
        assertEquals("Weapons", name(alex, 0));
        server.click(alex, 0);
        assertEquals(List.of(Material.DIAMOND_SWORD), shown(alex, 45));
        assertEquals("Category: Weapons", name(alex, 47));
        server.click(alex, 47);
        // Choosing slot 31 of the category menu brings both listings back, so it lifts the filter.
        server.click(alex, 31);
        assertEquals(2, shown(alex, 45).size());
    }

    @Test
    void cyclesTheSortOrder() {
        Player steve = join("Steve");
        list(steve, Material.DIAMOND, "ah sell 300");
        list(steve, Material.BREAD, "ah sell 100");
        list(steve, Material.STONE, "ah sell 200");
        Player alex = join("Alex");
        server.command(alex, "ah");
        // Two clicks from the first order reach LOWEST_PRICE (100, 200, 300); one more puts the
        // highest price first, and two more reach NEWEST.
        server.click(alex, 49);
        server.click(alex, 49);
        assertEquals("Sort: LOWEST_PRICE", name(alex, 49));
        assertEquals(List.of(Material.BREAD, Material.STONE, Material.DIAMOND), shown(alex, 45));
        server.click(alex, 49);
        assertEquals(List.of(Material.DIAMOND, Material.STONE, Material.BREAD), shown(alex, 45));
        server.click(alex, 49);
        server.click(alex, 49);
        assertEquals("Sort: NEWEST", name(alex, 49));
    }

    @Test
    void searchesByMaterialAndBySeller() {
        Player steve = join("Steve");
        list(steve, Material.DIAMOND_SWORD, "ah sell 100");
        list(steve, Material.BREAD, "ah sell 5");
        Player alex = join("Alex");
        list(alex, Material.STONE, "ah sell 5");
        // The search matches sword inside DIAMOND_SWORD and steve against the seller's name in any
        // case; Alex's own stone matches neither.
        server.command(alex, "ah search sword");
        assertEquals(List.of(Material.DIAMOND_SWORD), shown(alex, 45));
        server.command(alex, "ah search steve");
        assertEquals(2, shown(alex, 45).size());
    }
}
