/*
 * Follows the money through both kinds of sale, using the 1000 from join(). Listing costs a $50
 * fee, 5% is kept from what the seller receives, and the buyer's balance is checked before a
 * purchase. An auction bid is taken from the bidder at once and refunded when someone outbids it.
 */
package com.caldedex.auctionhouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionType;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Timed auctions, buying through the confirm menu, and bidding through chat. */
class TradingTest extends ServerTest {

    @Test
    void startsATimedAuctionOfAnAllowedDuration() {
        Player steve = join("Steve");
        // 7h is refused and nothing is listed, but the sword stays in hand, so the next command
        // lists it without holding it again.
        list(steve, Material.DIAMOND_SWORD, "ah auction 100 7h");
        assertTrue(said(steve).contains("That duration is not allowed."));
        assertTrue(active().isEmpty());

        server.command(steve, "ah auction 100 1h");
        AuctionListing auction = active().get(0);
        assertEquals(AuctionType.AUCTION, auction.getType());
        // The remaining time may lag by a few seconds, hence the 5-second tolerance.
        assertEquals(3_600_000, auction.getRemainingMillis(), 5_000);
        assertEquals(950, balance(steve));
    }

    @Test
    void buysAFixedPriceListingThroughTheConfirmMenu() throws Exception {
        Player steve = join("Steve");
        Player alex = join("Alex");
        Player bob = server.join("Bob", 50);
        list(steve, Material.DIAMOND, "ah sell 100");

        // Bob's 50 cannot cover 100, so nothing is taken and the listing stays.
        bid(bob, 0, "");
        assertTrue(said(bob).contains("You cannot afford that."));
        assertEquals(50, balance(bob));
        assertEquals(1, active().size());

        server.command(alex, "ah");
        server.click(alex, 0);
        server.click(alex, 11);
        // A completed purchase closes Alex's menu.
        assertNull(alex.getOpenInventory());
        assertEquals(900, balance(alex));
        // Steve had 950 after his fee and receives 95, the 100 price minus 5%.
        assertEquals(950 + 95, balance(steve));
        assertTrue(holds(alex, Material.DIAMOND));
        assertTrue(active().isEmpty());
        assertEquals(1, count("SELECT COUNT(*) FROM ah_transactions WHERE type = 'BUY_NOW' AND price = 100"));
    }

    @Test
    void bidsThroughTheConfirmMenuAndChat() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        Player bob = join("Bob");
        list(steve, Material.DIAMOND_SWORD, "ah auction 100 1h");

        bid(alex, 0, "cancel");
        bid(alex, 0, "99");
        assertTrue(said(alex).contains("Bid cancelled."));
        assertTrue(said(alex).contains("Your bid must be at least $100.00."));
        assertEquals(1000, balance(alex));

        bid(alex, 0, "120");
        // The 120 bid is taken from Alex at once, not when the auction ends.
        assertEquals(880, balance(alex));
        bid(bob, 0, "124");
        assertTrue(said(bob).contains("Your bid must be at least $125.00."), "120 plus 5% of 100");
        bid(bob, 0, "130");
        assertEquals(870, balance(bob));
        // Bob's higher bid returns Alex's 120 and brings him back to 1000.
        assertEquals(1000, balance(alex));
        assertTrue(said(alex).contains("You were outbid: your $120.00 was refunded."));
        assertEquals(130, active().get(0).getCurrentBid());
        assertEquals(bob.getUniqueId(), active().get(0).getBidderId());
    }
}
