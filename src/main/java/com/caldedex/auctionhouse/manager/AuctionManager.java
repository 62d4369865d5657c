/*
 * Keeps every auction house listing in an in-memory cache keyed by listing id and moves each
 * listing through its lifecycle: creation, buy-now purchase, bidding, cancellation, expiry and
 * claiming. Each change updates the cached listing first and then passes it to the database
 * manager to save. Money moves through the economy manager, and feedback goes through the message
 * and sound managers. loadAll fills the cache from storage, and startExpirationTask must be called
 * before timed-out listings are settled. purchase, placeBid, cancelListing, claim and
 * checkExpirations all synchronize on this manager, so their status changes never interleave.
 */
package com.caldedex.auctionhouse.manager;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionStatus;
import com.caldedex.auctionhouse.model.AuctionType;
import com.caldedex.auctionhouse.model.SortType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AuctionManager {

    private final AuctionHousePlugin plugin;
    /**
     * Holds all listings of every status, keyed by listing id; the query methods filter this map
     * rather than reading storage.
     */
    private final Map<UUID, AuctionListing> cache = new ConcurrentHashMap<>();
    /**
     * Maps a player to the id of the listing they are viewing. An entry stays until clearViewing
     * removes it or setViewing replaces it.
     */
    private final Map<UUID, UUID> viewing = new ConcurrentHashMap<>();

    public AuctionManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces the cache with what the database manager loads. The clear and refill happen inside
     * the future's callback, so the cache keeps its old contents until loading completes.
     */
    public void loadAll() {
        plugin.getDatabaseManager().loadListings().thenAccept(loaded -> {
            cache.clear();
            for (AuctionListing listing : loaded) {
                cache.put(listing.getId(), listing);
            }
        });
    }

    /**
     * Settles expired listings every 200 ticks, starting after a 200-tick delay; without this call
     * no listing ever leaves ACTIVE by timing out.
     */
    public void startExpirationTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkExpirations, 200L, 200L);
    }

    public void setViewing(UUID player, UUID listingId) {
        viewing.put(player, listingId);
    }

    public UUID getViewing(UUID player) {
        return viewing.get(player);
    }

    public void clearViewing(UUID player) {
        viewing.remove(player);
    }

    public AuctionListing getListing(UUID id) {
        return cache.get(id);
    }

    /**
     * Returns a copy, so callers can sort or change the list without touching the cache.
     */
    public List<AuctionListing> getAllListings() {
        return new ArrayList<>(cache.values());
    }

    /**
     * A listing that is still ACTIVE but reports isExpired is left out here, even before the
     * expiration task has settled it.
     */
    public List<AuctionListing> getActiveListings() {
        return cache.values().stream()
                .filter(l -> l.getStatus() == AuctionStatus.ACTIVE && !l.isExpired())
                .collect(Collectors.toList());
    }

    /**
     * Unlike getActiveListings, this does not check isExpired, so a seller's timed-out but
     * unsettled listings still count toward the limits in createListing.
     */
    public List<AuctionListing> getListingsBySeller(UUID seller) {
        return cache.values().stream()
                .filter(l -> l.getSellerId().equals(seller) && l.getStatus() == AuctionStatus.ACTIVE)
                .collect(Collectors.toList());
    }

    /**
     * Lists what the player can still collect: ended listings that name them as claimant and are
     * not yet claimed. Cancelled listings never appear, because cancelListing clears the claimant.
     */
    public List<AuctionListing> getClaimable(UUID player) {
        return cache.values().stream()
                .filter(l -> l.getClaimantId() != null && l.getClaimantId().equals(player)
                        && !l.isClaimed() && l.getStatus() != AuctionStatus.ACTIVE)
                .collect(Collectors.toList());
    }

    /**
     * Narrows active listings by category, then by text query, then sorts them. A null category,
     * or "all" in any case, keeps every category; a null or blank query skips the text search.
     */
    public List<AuctionListing> getFilteredListings(String category, String query, SortType sort) {
        List<AuctionListing> filtered = getActiveListings();
        if (category != null && !category.equalsIgnoreCase("all")) {
            filtered = filtered.stream().filter(l -> category.equalsIgnoreCase(l.getCategory())).collect(Collectors.toList());
        }
        if (query != null && !query.isBlank()) {
            // Lower-cased once here, because matches compares it against lower-cased fields.
            String q = query.toLowerCase();
            filtered = filtered.stream().filter(l -> matches(l, q)).collect(Collectors.toList());
        }
        sortList(filtered, sort);
        return filtered;
    }

    /**
     * Returns true when the query is a substring of any of these: the material name with
     * underscores as spaces, the colour-stripped display name, the seller name, the category or
     * the joined lore. For example, DIAMOND_SWORD becomes "diamond sword", so the query "d sw"
     * matches.
     */
    private boolean matches(AuctionListing listing, String query) {
        ItemStack item = listing.getItem();
        String material = item.getType().name().toLowerCase().replace("_", " ");
        String name = item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                ? ChatColor.stripColor(item.getItemMeta().getDisplayName()).toLowerCase() : "";
        String seller = listing.getSellerName().toLowerCase();
        String category = listing.getCategory() == null ? "" : listing.getCategory().toLowerCase();
        String lore = item.hasItemMeta() && item.getItemMeta().hasLore()
                ? String.join(" ", item.getItemMeta().getLore()).toLowerCase() : "";
        return material.contains(query) || name.contains(query) || seller.contains(query)
                || category.contains(query) || lore.contains(query);
    }

    private void sortList(List<AuctionListing> listings, SortType sort) {
        // A null sort falls back to newest first.
        if (sort == null) sort = SortType.NEWEST;
        switch (sort) {
            case LOWEST_PRICE:
                // Both price orders are keyed on getMinNextBid rather than the price field.
                listings.sort(Comparator.comparingDouble(AuctionListing::getMinNextBid));
                break;
            case HIGHEST_PRICE:
                listings.sort(Comparator.comparingDouble(AuctionListing::getMinNextBid).reversed());
                break;
            case ENDING_SOON:
                listings.sort(Comparator.comparingLong(AuctionListing::getExpiresAt));
                break;
            case OLDEST:
                listings.sort(Comparator.comparingLong(AuctionListing::getCreatedAt));
                break;
            case NEWEST:
                listings.sort(Comparator.comparingLong(AuctionListing::getCreatedAt).reversed());
                break;
            default:
                break;
        }
    }

    public boolean createListing(Player seller, ItemStack item, double price, AuctionType type, String category) {
        return createListing(seller, item, price, type, category, plugin.getConfigManager().getDefaultDurationMillis());
    }

    public boolean createListing(Player seller, ItemStack item, double price, AuctionType type,
                                 String category, long duration) {
        // The checks run in this order: no item, blacklisted material, price outside the
        // configured range, auction or listing limits, then the fee. Each failure messages the
        // seller and returns false before any money moves.
        if (item == null || item.getType().isAir()) {
            plugin.getMessageManager().send(seller, "sell.no-item");
            return false;
        }

        String materialName = item.getType().name();
        if (plugin.getConfigManager().getBlacklist().contains(materialName)) {
            plugin.getMessageManager().send(seller, "sell.blacklisted");
            return false;
        }

        double minPrice = plugin.getConfigManager().getMinPrice();
        double maxPrice = plugin.getConfigManager().getMaxPrice();
        if (price < minPrice) {
            plugin.getMessageManager().send(seller, "sell.price-too-low", "amount", plugin.getEconomyManager().format(minPrice));
            return false;
        }
        if (price > maxPrice) {
            plugin.getMessageManager().send(seller, "sell.price-too-high", "amount", plugin.getEconomyManager().format(maxPrice));
            return false;
        }

        // The auction limit counts only the seller's ACTIVE auction-type listings. The general
        // limit below counts all of their ACTIVE listings, so an auction must pass both.
        if (type == AuctionType.AUCTION) {
            long auctionCount = getListingsBySeller(seller.getUniqueId()).stream()
                    .filter(l -> l.getType() == AuctionType.AUCTION).count();
            int maxAuctions = plugin.getConfigManager().getMaxActiveAuctions();
            if (auctionCount >= maxAuctions) {
                plugin.getMessageManager().send(seller, "auction.max-active", "amount", String.valueOf(maxAuctions));
                return false;
            }
        }

        int maxActive = plugin.getConfigManager().getMaxActiveListings();
        if (getListingsBySeller(seller.getUniqueId()).size() >= maxActive) {
            plugin.getMessageManager().send(seller, "sell.max-listings", "amount", String.valueOf(maxActive));
            return false;
        }

        double fee = plugin.getConfigManager().getListingFee();
        if (!plugin.getEconomyManager().has(seller, fee)) {
            plugin.getMessageManager().send(seller, "sell.cannot-afford-fee", "amount", plugin.getEconomyManager().format(fee));
            return false;
        }
        // A failed withdrawal blocks the listing only when the fee is positive, so a zero fee
        // never stops it here.
        if (!plugin.getEconomyManager().withdraw(seller, fee) && fee > 0) {
            plugin.getMessageManager().send(seller, "sell.cannot-afford-fee", "amount", plugin.getEconomyManager().format(fee));
            return false;
        }

        // The stored item is a clone taken before the main hand is cleared.
        ItemStack clone = item.clone();
        seller.getInventory().setItemInMainHand(null);

        AuctionListing listing = new AuctionListing();
        listing.setId(UUID.randomUUID());
        listing.setSellerId(seller.getUniqueId());
        listing.setSellerName(seller.getName());
        listing.setItem(clone);
        listing.setType(type);
        listing.setPrice(price);
        listing.setCurrentBid(0);
        listing.setBidCount(0);
        // The bid increment is the larger of the flat and percentage minimums; with price 200, 5
        // percent and a flat 1, it is max(1, 10) = 10.
        listing.setBidIncrement(Math.max(plugin.getConfigManager().getMinIncrementFlat(),
                price * plugin.getConfigManager().getMinIncrementPercent() / 100.0));
        listing.setCreatedAt(System.currentTimeMillis());
        listing.setExpiresAt(System.currentTimeMillis() + duration);
        // A null category is filled in by detectCategory on the clone.
        listing.setCategory(category != null ? category : plugin.getCategoryManager().detectCategory(clone));
        listing.setStatus(AuctionStatus.ACTIVE);
        listing.setClaimed(false);

        // The listing is cached before the save call, so it shows up in queries at once.
        cache.put(listing.getId(), listing);
        plugin.getDatabaseManager().saveListing(listing);
        plugin.getMessageManager().send(seller, "sell.success", "price", plugin.getEconomyManager().format(price));
        plugin.getSoundManager().play(seller, "listing-created");
        return true;
    }

    /**
     * In the buy-now path, the buyer pays the full price and the seller receives the price less
     * sale tax. The item goes straight to the buyer, so the listing is marked claimed and never
     * enters getClaimable.
     */
    public synchronized void purchase(Player buyer, UUID listingId) {
        AuctionListing listing = cache.get(listingId);
        if (listing == null || listing.getStatus() != AuctionStatus.ACTIVE || listing.isExpired()) {
            plugin.getMessageManager().send(buyer, "buy.not-available");
            plugin.getSoundManager().play(buyer, "error");
            return;
        }
        if (listing.getType() != AuctionType.BUY_NOW) {
            plugin.getMessageManager().send(buyer, "buy.not-available");
            plugin.getSoundManager().play(buyer, "error");
            return;
        }
        if (listing.getSellerId().equals(buyer.getUniqueId())) {
            plugin.getMessageManager().send(buyer, "buy.cannot-buy-own");
            return;
        }
        if (!plugin.getEconomyManager().has(buyer, listing.getPrice())) {
            plugin.getMessageManager().send(buyer, "buy.cannot-afford");
            plugin.getSoundManager().play(buyer, "error");
            return;
        }

        if (!plugin.getEconomyManager().withdraw(buyer, listing.getPrice())) {
            plugin.getMessageManager().send(buyer, "buy.cannot-afford");
            plugin.getSoundManager().play(buyer, "error");
            return;
        }
        // The status changes only after the buyer's money has been taken.
        listing.setStatus(AuctionStatus.SOLD);
        listing.setClaimed(true);

        // With price 1000 and 5 percent tax, the seller is credited 950; the tax is not deposited
        // anywhere here.
        double tax = listing.getPrice() * plugin.getConfigManager().getSaleTaxPercent() / 100.0;
        // Uses the offline player, so the seller is paid even when not online.
        OfflinePlayer seller = Bukkit.getOfflinePlayer(listing.getSellerId());
        plugin.getEconomyManager().deposit(seller, listing.getPrice() - tax);

        giveItem(buyer, listing.getItem());
        plugin.getDatabaseManager().saveListing(listing);
        plugin.getDatabaseManager().saveTransaction(listing.getId(), buyer.getUniqueId(),
                listing.getSellerId(), listing.getPrice(), "BUY_NOW");

        plugin.getMessageManager().send(buyer, "buy.success", "price", plugin.getEconomyManager().format(listing.getPrice()));
        plugin.getSoundManager().play(buyer, "purchase");

        Player sellerOnline = Bukkit.getPlayer(listing.getSellerId());
        if (sellerOnline != null) {
            plugin.getMessageManager().send(sellerOnline, "buy.seller-notify",
                    "price", plugin.getEconomyManager().format(listing.getPrice()));
        }
    }

    /**
     * The bid amount is withdrawn at once and held. The previous high bidder, if any, gets their
     * full current bid back only after the new withdrawal succeeds, so a failed bid leaves the old
     * leader in place.
     */
    public synchronized void placeBid(Player bidder, UUID listingId, double amount) {
        AuctionListing listing = cache.get(listingId);
        if (listing == null || listing.getStatus() != AuctionStatus.ACTIVE || listing.isExpired()) {
            plugin.getMessageManager().send(bidder, "buy.not-available");
            return;
        }
        if (listing.getType() != AuctionType.AUCTION) {
            plugin.getMessageManager().send(bidder, "bid.not-auction");
            return;
        }
        if (listing.getSellerId().equals(bidder.getUniqueId())) {
            plugin.getMessageManager().send(bidder, "bid.own-listing");
            return;
        }
        // Bids below getMinNextBid are refused, and the message quotes that minimum.
        double minBid = listing.getMinNextBid();
        if (amount < minBid) {
            plugin.getMessageManager().send(bidder, "bid.too-low", "amount", plugin.getEconomyManager().format(minBid));
            return;
        }
        if (!plugin.getEconomyManager().has(bidder, amount)) {
            plugin.getMessageManager().send(bidder, "bid.cannot-afford");
            plugin.getSoundManager().play(bidder, "error");
            return;
        }

        if (!plugin.getEconomyManager().withdraw(bidder, amount)) {
            plugin.getMessageManager().send(bidder, "bid.cannot-afford");
            plugin.getSoundManager().play(bidder, "error");
            return;
        }
        if (listing.getBidderId() != null) {
            OfflinePlayer prev = Bukkit.getOfflinePlayer(listing.getBidderId());
            plugin.getEconomyManager().deposit(prev, listing.getCurrentBid());
            Player prevOnline = Bukkit.getPlayer(listing.getBidderId());
            if (prevOnline != null) {
                plugin.getMessageManager().send(prevOnline, "bid.outbid-refund",
                        "amount", plugin.getEconomyManager().format(listing.getCurrentBid()));
            }
        }

        listing.setCurrentBid(amount);
        listing.setBidderId(bidder.getUniqueId());
        listing.setBidderName(bidder.getName());
        // bidCount counts accepted bids.
        listing.setBidCount(listing.getBidCount() + 1);
        plugin.getDatabaseManager().saveListing(listing);

        plugin.getMessageManager().send(bidder, "bid.success", "amount", plugin.getEconomyManager().format(amount));
        plugin.getSoundManager().play(bidder, "bid-placed");

        Player sellerOnline = Bukkit.getPlayer(listing.getSellerId());
        if (sellerOnline != null) {
            plugin.getMessageManager().send(sellerOnline, "bid.seller-notify",
                    "bidder", bidder.getName(), "amount", plugin.getEconomyManager().format(amount));
        }
    }

    /**
     * Only the seller of an ACTIVE listing can cancel it. An auction can no longer be cancelled
     * once it has a bidder, while a buy-now listing can be cancelled at any time while active.
     */
    public synchronized boolean cancelListing(Player seller, UUID listingId) {
        AuctionListing listing = cache.get(listingId);
        if (listing == null || !listing.getSellerId().equals(seller.getUniqueId())
                || listing.getStatus() != AuctionStatus.ACTIVE) {
            plugin.getMessageManager().send(seller, "cancel.failed");
            plugin.getSoundManager().play(seller, "error");
            return false;
        }
        if (listing.getType() == AuctionType.AUCTION && listing.getBidderId() != null) {
            plugin.getMessageManager().send(seller, "cancel.has-bids");
            return false;
        }

        listing.setStatus(AuctionStatus.CANCELLED);
        // Clearing the claimant and marking the listing claimed keeps it out of getClaimable,
        // since the item is returned directly below.
        listing.setClaimantId(null);
        listing.setClaimed(true);
        plugin.getDatabaseManager().saveListing(listing);
        giveItem(seller, listing.getItem());
        plugin.getMessageManager().send(seller, "cancel.unlisted");
        plugin.getSoundManager().play(seller, "cancel");
        return true;
    }

    /**
     * Hands the item of a settled listing to its claimant: the winning bidder of a SOLD auction or
     * the seller of an EXPIRED one. A missing listing, a wrong claimant or a repeat claim returns
     * silently.
     */
    public synchronized void claim(Player player, UUID listingId) {
        AuctionListing listing = cache.get(listingId);
        if (listing == null || listing.getClaimantId() == null
                || !listing.getClaimantId().equals(player.getUniqueId()) || listing.isClaimed()) {
            return;
        }
        giveItem(player, listing.getItem());
        // Claimed is set after delivery, so a second call returns early.
        listing.setClaimed(true);
        plugin.getDatabaseManager().saveListing(listing);
        plugin.getMessageManager().send(player, "claim.success");
    }

    /**
     * addItem returns the stacks that did not fit. These are dropped at the player's location so
     * the item is not lost, and the player is told their inventory was full.
     */
    private void giveItem(Player player, ItemStack item) {
        Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
        if (!overflow.isEmpty()) {
            Location loc = player.getLocation();
            for (ItemStack drop : overflow.values()) {
                player.getWorld().dropItemNaturally(loc, drop);
            }
            plugin.getMessageManager().send(player, "buy.inventory-full");
        }
    }

    /**
     * Each ACTIVE listing whose expiry time has passed is settled once, since its status then
     * leaves ACTIVE. An auction with a bidder becomes SOLD with the bidder as claimant; every
     * other listing becomes EXPIRED with the seller as claimant.
     */
    private synchronized void checkExpirations() {
        long now = System.currentTimeMillis();
        for (AuctionListing listing : cache.values()) {
            // A listing that expires exactly at now is settled, because only expiresAt > now is
            // skipped.
            if (listing.getStatus() != AuctionStatus.ACTIVE || listing.getExpiresAt() > now) {
                continue;
            }
            if (listing.getType() == AuctionType.AUCTION && listing.getBidderId() != null) {
                listing.setStatus(AuctionStatus.SOLD);
                listing.setClaimantId(listing.getBidderId());
                listing.setClaimed(false);
                // The winning bid was already withdrawn from the bidder in placeBid, so only the
                // seller's payout, the bid less tax, moves here.
                double tax = listing.getCurrentBid() * plugin.getConfigManager().getSaleTaxPercent() / 100.0;
                OfflinePlayer seller = Bukkit.getOfflinePlayer(listing.getSellerId());
                plugin.getEconomyManager().deposit(seller, listing.getCurrentBid() - tax);
                plugin.getDatabaseManager().saveTransaction(listing.getId(), listing.getBidderId(),
                        listing.getSellerId(), listing.getCurrentBid(), "AUCTION");

                Player sellerOnline = Bukkit.getPlayer(listing.getSellerId());
                if (sellerOnline != null) {
                    plugin.getMessageManager().send(sellerOnline, "bid.ended-seller",
                            "amount", plugin.getEconomyManager().format(listing.getCurrentBid()),
                            "bidder", listing.getBidderName());
                }
                Player bidderOnline = Bukkit.getPlayer(listing.getBidderId());
                if (bidderOnline != null) {
                    plugin.getMessageManager().send(bidderOnline, "bid.won",
                            "amount", plugin.getEconomyManager().format(listing.getCurrentBid()));
                    plugin.getSoundManager().play(bidderOnline, "auction-won");
                }
            } else {
                // Unsold buy-now listings and auctions without bids go back to the seller through
                // claim.
                listing.setStatus(AuctionStatus.EXPIRED);
                listing.setClaimantId(listing.getSellerId());
                listing.setClaimed(false);
                Player seller = Bukkit.getPlayer(listing.getSellerId());
                if (seller != null) {
                    plugin.getMessageManager().send(seller, "bid.ended-no-bids");
                }
            }
            // Saved once per settled listing, after either branch has set the status and claimant.
            plugin.getDatabaseManager().saveListing(listing);
        }
    }
}
