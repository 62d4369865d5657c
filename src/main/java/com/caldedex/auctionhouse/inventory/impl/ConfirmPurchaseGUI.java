/*
 * Shows a 27-slot confirmation screen for a single listing, identified by its UUID, and either
 * buys it or starts a chat prompt for a bid. The listing is looked up again at each stage, in the
 * constructor, when icons render, on click and in open, so a listing that has gone in the meantime
 * turns each step into a no-op. Buy-now listings are purchased directly. Auction listings close
 * the menu and hand the player to the chat input manager. The typed reply is parsed back on the
 * server thread and passed to placeBid.
 */
package com.caldedex.auctionhouse.inventory.impl;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.inventory.InventoryButton;
import com.caldedex.auctionhouse.inventory.InventoryGUI;
import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionType;
import com.caldedex.auctionhouse.util.ColorUtil;
import com.caldedex.auctionhouse.util.NumberUtil;
import com.caldedex.auctionhouse.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmPurchaseGUI extends InventoryGUI {

    private final AuctionHousePlugin plugin;
    private final Player viewer;
    private final UUID listingId;

    public ConfirmPurchaseGUI(AuctionHousePlugin plugin, Player viewer, UUID listingId) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.listingId = listingId;

        // This lookup only picks which config key decides the action button's slot. The icon
        // itself is chosen again at render time.
        AuctionListing listing = plugin.getAuctionManager().getListing(listingId);
        boolean isAuction = listing != null && listing.getType() == AuctionType.AUCTION;
        String actionSlotKey = isAuction ? "confirm.buttons.bid" : "confirm.buttons.confirm";

        // Confirm / Bid button
        addButton(plugin.getGuiConfigManager().getSlot(actionSlotKey, 11, 27),
                new InventoryButton()
                        .creator(p -> {
                            AuctionListing l = plugin.getAuctionManager().getListing(listingId);
                            // Re-reading the listing here keeps the icon and the minimum bid shown
                            // in sync with the listing's current state.
                            return (l != null && l.getType() == AuctionType.AUCTION) ? bidIcon(l) : confirmIcon();
                        })
                        .consumer(e -> {
                            Player p = (Player) e.getWhoClicked();
                            AuctionListing l = plugin.getAuctionManager().getListing(listingId);
                            // If the listing is gone, the click does nothing and the menu stays
                            // open.
                            if (l == null) {
                                return;
                            }
                            if (l.getType() == AuctionType.BUY_NOW) {
                                plugin.getAuctionManager().purchase(p, listingId);
                                p.closeInventory();
                            } else {
                                // Prompt for a bid amount via chat
                                double min = l.getMinNextBid();
                                p.closeInventory();
                                p.sendMessage(ColorUtil.translate(
                                        "&7Type the amount you want to bid in chat (minimum $"
                                                + NumberUtil.format(min) + "), or type &ccancel&7:"));
                                plugin.getAuctionManager().setViewing(p.getUniqueId(), listingId);
                                plugin.getChatInputManager().prompt(p.getUniqueId(), input -> {
                                    // The reply arrives from the asynchronous chat event, so it is
                                    // moved onto the main server thread before any messages or
                                    // auction calls.
                                    Bukkit.getScheduler().runTask(plugin, () -> {
                                        if (input.equalsIgnoreCase("cancel")) {
                                            p.sendMessage(ColorUtil.translate("&7Bid cancelled."));
                                            return;
                                        }
                                        Double amount = NumberUtil.parse(input);
                                        // Unparseable input, zero and negatives are rejected here.
                                        // For example, "0" or "-5" produce the error message.
                                        // Amounts below the minimum are passed to placeBid
                                        // unchanged.
                                        if (amount == null || amount <= 0) {
                                            p.sendMessage(ColorUtil.translate("&cThat is not a valid number."));
                                            return;
                                        }
                                        plugin.getAuctionManager().placeBid(p, listingId, amount);
                                    });
                                });
                            }
                        }));

        // Cancel button
        addButton(plugin.getGuiConfigManager().getSlot("confirm.buttons.cancel", 15, 27),
                new InventoryButton()
                        .creator(p -> cancelIcon())
                        .consumer(e -> e.getWhoClicked().closeInventory()));
    }

    @Override
    protected Inventory createInventory() {
        return Bukkit.createInventory(null, 27,
                plugin.getGuiConfigManager().getTitle("confirm", "&8Confirm Purchase"));
    }

    public void open() {
        AuctionListing listing = plugin.getAuctionManager().getListing(listingId);
        // A missing listing means the menu is never opened, and the player sees nothing.
        if (listing == null) {
            return;
        }

        // Display info item
        int infoSlot = plugin.getGuiConfigManager().getInt("confirm.info-slot", 13);
        // An out-of-range configured slot, such as 30, falls back to 13, the centre of the three
        // rows.
        if (infoSlot < 0 || infoSlot >= 27) {
            infoSlot = 13;
        }
        // The info item is placed before the inventory is shown to the viewer.
        getInventory().setItem(infoSlot, buildInfoItem(listing));

        plugin.getGuiManager().openGUI(this, viewer);
        decorate(viewer);
    }

    private ItemStack buildInfoItem(AuctionListing listing) {
        // Works on a copy so the appended lore never reaches the listing's stored item.
        ItemStack display = listing.getItem().clone();
        ItemMeta meta = display.getItemMeta();
        if (meta == null) {
            return display;
        }

        // Append listing-specific lore
        List<String> lore = new ArrayList<>();
        // Existing item lore is kept first, and the listing details are appended below it. The
        // default template's leading empty string acts as a blank separator line.
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }

        List<String> template = plugin.getGuiConfigManager().getStringList("confirm.info-lore", List.of(
                "",
                "&7Price: &6$%price%",
                "&7Seller: &e%seller%",
                "&7Time Remaining: &b%time%"));

        Map<String, String> placeholders = Map.of(
                "price", NumberUtil.format(listing.getType() == AuctionType.AUCTION
                        ? listing.getMinNextBid() : listing.getPrice()),
                "seller", listing.getSellerName(),
                "time", TimeUtil.format(listing.getRemainingMillis()));

        for (String line : template) {
            lore.add(plugin.getGuiConfigManager().format(line, placeholders));
        }

        meta.setLore(lore);
        display.setItemMeta(meta);
        return display;
    }

    private ItemStack confirmIcon() {
        return plugin.getGuiConfigManager().createButton(
                "confirm.buttons.confirm",
                Material.LIME_STAINED_GLASS_PANE,
                "&aConfirm Purchase",
                List.of(),
                Map.of());
    }

    private ItemStack bidIcon(AuctionListing listing) {
        return plugin.getGuiConfigManager().createButton(
                "confirm.buttons.bid",
                Material.GOLD_NUGGET,
                "&dPlace Bid",
                List.of("&7Minimum bid: &6$%min-bid%", "&7Click to enter a bid amount in chat."),
                Map.of("min-bid", NumberUtil.format(listing.getMinNextBid())));
    }

    private ItemStack cancelIcon() {
        return plugin.getGuiConfigManager().createButton(
                "confirm.buttons.cancel",
                Material.RED_STAINED_GLASS_PANE,
                "&cCancel",
                List.of(),
                Map.of());
    }
}
