/*
 * Plain mutable holder of one listing's fields, plus three answers derived from them. Expiry and
 * remaining time come from expiresAt against the system clock, and the next acceptable bid from
 * the bidder, bid and increment. setItem and setItemData keep the item and its Base64 text in
 * step, so storage code can work with the text alone.
 */
package com.caldedex.auctionhouse.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * One listing, as the auction manager keeps it and the database stores it. The item is kept with
 * its text form, itemData (Base64 of the serialized item); a listing loaded from storage has only
 * the text, and getItem rebuilds the item from it.
 */
public class AuctionListing {

    private UUID id;
    private UUID sellerId;
    private String sellerName;
    private ItemStack item;
    private String itemData;
    private AuctionType type;
    /**
     * Used as the minimum next bid while bidderId is null.
     */
    private double price;
    private double currentBid;
    /**
     * Null means no bid yet; getMinNextBid switches on this field rather than on bidCount or
     * currentBid.
     */
    private UUID bidderId;
    private String bidderName;
    private double bidIncrement;
    /**
     * Both times are epoch milliseconds, compared with System.currentTimeMillis.
     */
    private long createdAt;
    private long expiresAt;
    private String category;
    private AuctionStatus status;
    private UUID claimantId;
    private boolean claimed;
    /**
     * Shown as the "bids" placeholder in the browse menu's lore.
     */
    private int bidCount;

    public ItemStack getItem() {
        // Decodes only when no item is cached; after that the same object is returned until
        // setItemData clears it.
        if (item == null && itemData != null) {
            try (BukkitObjectInputStream in = new BukkitObjectInputStream(
                    new ByteArrayInputStream(Base64.getDecoder().decode(itemData)))) {
                item = (ItemStack) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // A corrupt or unreadable text fails with an exception rather than returning null.
                throw new IllegalStateException("Cannot read the item of listing " + id, e);
            }
        }
        return item;
    }

    public void setItem(ItemStack item) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Serialization runs before any field changes, so a failed write leaves both the old item
        // and its text in place.
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(item);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the item of listing " + id, e);
        }
        // Keeps the object passed in, not a copy; later changes to it show in getItem but not in
        // itemData.
        this.item = item;
        this.itemData = Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public String getItemData() {
        return itemData;
    }

    public void setItemData(String itemData) {
        this.itemData = itemData;
        // Dropping the cached item makes the next getItem decode the new text.
        this.item = null;
    }

    /** An expiry time equal to now counts as expired. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public long getRemainingMillis() {
        // Clamped at zero, so an expired listing shows "0s" through TimeUtil.format.
        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    /** The price while nobody has bid, else the current bid plus the increment. */
    public double getMinNextBid() {
        // Example: price 50 and no bidder gives 50; a bid of 80 with increment 5 gives 85.
        return bidderId == null ? price : currentBid + bidIncrement;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getSellerId() {
        return sellerId;
    }

    public void setSellerId(UUID sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public AuctionType getType() {
        return type;
    }

    public void setType(AuctionType type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getCurrentBid() {
        return currentBid;
    }

    public void setCurrentBid(double currentBid) {
        this.currentBid = currentBid;
    }

    public UUID getBidderId() {
        return bidderId;
    }

    public void setBidderId(UUID bidderId) {
        this.bidderId = bidderId;
    }

    public String getBidderName() {
        return bidderName;
    }

    public void setBidderName(String bidderName) {
        this.bidderName = bidderName;
    }

    public double getBidIncrement() {
        return bidIncrement;
    }

    public void setBidIncrement(double bidIncrement) {
        this.bidIncrement = bidIncrement;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public AuctionStatus getStatus() {
        return status;
    }

    public void setStatus(AuctionStatus status) {
        this.status = status;
    }

    public UUID getClaimantId() {
        return claimantId;
    }

    public void setClaimantId(UUID claimantId) {
        this.claimantId = claimantId;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public int getBidCount() {
        return bidCount;
    }

    public void setBidCount(int bidCount) {
        this.bidCount = bidCount;
    }
}
