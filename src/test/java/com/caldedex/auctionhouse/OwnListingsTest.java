/*
 * Checks what becomes of a seller's listings once made: cancelling from the menu, ending when
 * their time is up, claiming what waits behind the menu's slot 51, and a bid prompt that must not
 * outlive a logout. listing() finds a listing of any status by material, and slot() finds where a
 * material sits in the open menu, so tests click by item rather than by a fixed slot.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionStatus;
import com.caldedex.auctionhouse.model.AuctionType;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Cancelling, expiry, claiming, and a chat prompt dropped on leaving. */
class OwnListingsTest extends ServerTest {

    AuctionListing listing(Material material) {
        return plugin.getAuctionManager().getAllListings().stream()
                .filter(listing -> listing.getItem().getType() == material).findFirst().orElseThrow();
    }

    /**
     * Throws, which fails the test, when the material is not in the open menu; empty slots are
     * null and are skipped.
     */
    int slot(Player player, Material material) {
        ItemStack[] contents = player.getOpenInventory().getContents();
        return IntStream.range(0, contents.length)
                .filter(slot -> contents[slot] != null && contents[slot].getType() == material).findFirst().orElseThrow();
    }

    @Test
    void cancelsOwnListingButNotAnAuctionWithABid() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        list(steve, Material.DIAMOND, "ah sell 100");
        list(steve, Material.DIAMOND_SWORD, "ah auction 100 1h");
        server.command(alex, "ah");
        // bid() reopens /ah for Alex, so the slot found in his first view still points at the
        // sword.
        bid(alex, slot(alex, Material.DIAMOND_SWORD), "120");

        server.command(steve, "ah");
        // When Steve clicks his own fixed-price listing, it is cancelled outright and the diamond
        // comes back to him.
        server.click(steve, slot(steve, Material.DIAMOND));
        assertEquals(AuctionStatus.CANCELLED, listing(Material.DIAMOND).getStatus());
        assertTrue(holds(steve, Material.DIAMOND));
        server.click(steve, slot(steve, Material.DIAMOND_SWORD));
        assertTrue(said(steve).contains("An auction that has a bid cannot be cancelled."));
        assertEquals(AuctionStatus.ACTIVE, listing(Material.DIAMOND_SWORD).getStatus());
    }

    @Test
    void expiresListingsThenTheClaimantsClaimThem() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        list(steve, Material.DIAMOND_SWORD, "ah auction 100 1h");
        bid(alex, 0, "120");
        list(steve, Material.BREAD, "ah sell 5");
        // Backdating every listing makes them all due, and 200 ticks give the plug-in's periodic
        // check time to end them.
        plugin.getAuctionManager().getAllListings().forEach(listing -> listing.setExpiresAt(System.currentTimeMillis() - 1));
        server.tick(200);

        AuctionListing auction = listing(Material.DIAMOND_SWORD);
        assertEquals(AuctionStatus.SOLD, auction.getStatus());
        assertEquals(alex.getUniqueId(), auction.getClaimantId());
        // Both listings cost Steve 50, the same fee for a 100 auction and a 5 sale, and the
        // sword's 120 pays him 114, so 5% is kept: 1000 - 50 - 50 + 114 = 1014.
        assertEquals(1000 - 50 - 50 + 114, balance(steve));
        assertTrue(said(alex).contains("You won an auction for $120.00."));
        AuctionListing bread = listing(Material.BREAD);
        assertEquals(AuctionStatus.EXPIRED, bread.getStatus());
        assertEquals(steve.getUniqueId(), bread.getClaimantId());
        assertTrue(said(steve).contains("Your listing ended without a buyer."));

        server.command(alex, "ah");
        assertTrue(alex.getOpenInventory().getItem(51).getItemMeta().getLore().contains("§7Waiting for you: §f1"));
        // Two clicks on slot 51 still leave exactly one item, so the sword is handed over once and
        // the waiting count drops to 0.
        server.click(alex, 51);
        server.click(alex, 51);
        assertEquals(1, Arrays.stream(alex.getInventory().getContents()).filter(item -> item != null).count());
        assertTrue(holds(alex, Material.DIAMOND_SWORD));
        assertTrue(alex.getOpenInventory().getItem(51).getItemMeta().getLore().contains("§7Waiting for you: §f0"));
    }

    @Test
    void leavingDropsAPendingBidPrompt() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        list(steve, Material.DIAMOND_SWORD, "ah auction 100 1h");
        server.command(alex, "ah");
        server.click(alex, 0);
        // Slot 11 of the listing's menu opens the chat prompt for a bid, and Alex quits before
        // answering it.
        server.click(alex, 11);
        server.quit(alex);
        alex = join("Alex");
        // After rejoining, 150 is plain chat: it reaches Steve as a chat line and sets no bid.
        server.chat(alex, "150");
        server.tick(1);
        assertNull(listing(Material.DIAMOND_SWORD).getBidderId());
        assertEquals(AuctionType.AUCTION, listing(Material.DIAMOND_SWORD).getType());
        assertTrue(said(steve).contains("<Alex> 150"));
    }
}
