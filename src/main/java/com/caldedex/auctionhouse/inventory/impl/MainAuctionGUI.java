/*
 * Each open() fetches the filtered, sorted listings from AuctionManager, clamps the page,
 * registers the menu with GUIManager and decorates it. Every button icon and action reads the
 * current fields when drawn or clicked. Changing the filter, sort or page and calling open() again
 * therefore redraws everything. Slot positions come from GuiConfigManager with built-in defaults,
 * and the listing slots split the listings into pages.
 */
package com.caldedex.auctionhouse.inventory.impl;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.config.ConfigManager;
import com.caldedex.auctionhouse.config.GuiConfigManager;
import com.caldedex.auctionhouse.inventory.InventoryButton;
import com.caldedex.auctionhouse.inventory.InventoryGUI;
import com.caldedex.auctionhouse.model.AuctionListing;
import com.caldedex.auctionhouse.model.AuctionType;
import com.caldedex.auctionhouse.model.SortType;
import com.caldedex.auctionhouse.util.NumberUtil;
import com.caldedex.auctionhouse.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The browse menu: a page of the active listings, filtered by category and search text and
 * sorted, with page, category, sort and claim buttons on the bottom row. Clicking a listing opens
 * the confirm menu, or cancels it when it is the viewer's own.
 */
public class MainAuctionGUI extends InventoryGUI {

    /**
     * Six rows of nine; also passed to the slot lookups as the menu size.
     */
    private static final int SIZE = 54;

    private final AuctionHousePlugin plugin;
    private final Player viewer;
    /**
     * Their count is the page size; the default gives 45.
     */
    private final List<Integer> listingSlots;
    /**
     * Empty until open() runs, so icons drawn before that show no listings.
     */
    private List<AuctionListing> listings = List.of();
    private String categoryFilter;
    private String search;
    /**
     * A new menu starts at NEWEST; the sort button advances it in place.
     */
    private SortType sort = SortType.NEWEST;
    /**
     * Zero-based; shown to the player as page + 1.
     */
    private int page;

    public MainAuctionGUI(AuctionHousePlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        GuiConfigManager gui = plugin.getGuiConfigManager();

        // The defaults cover the top five rows (slots 0-44); the page size is the slot count.
        this.listingSlots = gui.getSlots("main.listing-slots", IntStream.range(0, 45).boxed().toList(), SIZE);
        for (int i = 0; i < listingSlots.size(); i++) {
            // A final copy of i for the lambdas; both resolve listingAt at draw or click time, so
            // slot i follows the current page.
            int index = i;
            addButton(listingSlots.get(i), new InventoryButton()
                    .creator(p -> listingIcon(listingAt(index)))
                    .consumer(e -> clickListing(listingAt(index))));
        }

        // Default bottom-row slots: previous 45, category 47, sort 49, claim 51, next 53.
        addButton(gui.getSlot("main.buttons.previous", 45, SIZE), new InventoryButton()
                .creator(p -> pageIcon("main.buttons.previous", "&ePrevious Page"))
                .consumer(e -> turnPage(-1)));
        addButton(gui.getSlot("main.buttons.category", 47, SIZE), new InventoryButton()
                .creator(p -> gui.createButton("main.buttons.category", Material.HOPPER,
                        "&eCategory: &f%category%", List.of("&7Click to choose a category."),
                        Map.of("category", categoryFilter == null ? "All"
                                : plugin.getCategoryManager().getDisplayName(categoryFilter))))
                .consumer(e -> new CategoryGUI(plugin, viewer, this).open()));
        addButton(gui.getSlot("main.buttons.sort", 49, SIZE), new InventoryButton()
                .creator(p -> gui.createButton("main.buttons.sort", Material.COMPARATOR,
                        "&eSort: &f%sort%", List.of("&7Click to change the order."), Map.of("sort", sort.name())))
                .consumer(e -> {
                    // After the last order comes the first.
                    sort = SortType.values()[(sort.ordinal() + 1) % SortType.values().length];
                    open();
                }));
        addButton(gui.getSlot("main.buttons.claim", 51, SIZE), new InventoryButton()
                .creator(p -> gui.createButton("main.buttons.claim", Material.ENDER_CHEST,
                        "&aClaim Items", List.of("&7Waiting for you: &f%count%"),
                        Map.of("count", String.valueOf(claimable().size()))))
                .consumer(e -> {
                    // Claims each waiting listing in turn, then reopens to refresh the count and
                    // the pages.
                    claimable().forEach(listing -> plugin.getAuctionManager().claim(viewer, listing.getId()));
                    open();
                }));
        addButton(gui.getSlot("main.buttons.next", 53, SIZE), new InventoryButton()
                .creator(p -> pageIcon("main.buttons.next", "&eNext Page"))
                .consumer(e -> turnPage(1)));
    }

    @Override
    protected Inventory createInventory() {
        // No holder; GUIManager recognises the menu by this inventory object instead.
        return Bukkit.createInventory(null, SIZE,
                plugin.getGuiConfigManager().getTitle("main", "&8Auction House"));
    }

    /** Reads the listings anew, so the menu shows the current state each time it opens. */
    public void open() {
        listings = plugin.getAuctionManager().getFilteredListings(categoryFilter, search, sort);
        // A cancel or claim can leave fewer pages than the one shown.
        page = Math.min(page, pageCount() - 1);
        plugin.getGuiManager().openGUI(this, viewer);
        decorate(viewer);
    }

    /** A null category shows every category. */
    public void setCategoryFilter(String category) {
        this.categoryFilter = category;
        // The old page may lie beyond the new filtered result, so the view restarts at the first
        // page.
        this.page = 0;
    }

    public void setSearch(String search) {
        // Unlike the category filter, this leaves the page as it is; open() clamps it.
        this.search = search;
    }

    private List<AuctionListing> claimable() {
        return plugin.getAuctionManager().getClaimable(viewer.getUniqueId());
    }

    private int pageCount() {
        // Ceiling division with at least one page: 46 listings in 45 slots gives (46 + 44) / 45 =
        // 2; no listings gives 0, raised to 1, so the clamp in open() keeps page at 0.
        return Math.max(1, (listings.size() + listingSlots.size() - 1) / listingSlots.size());
    }

    /** Does nothing past the first or the last page. */
    private void turnPage(int step) {
        // Bounds are checked before the page changes, so a click on previous at page 0 does not
        // reopen the menu.
        if (page + step >= 0 && page + step < pageCount()) {
            page += step;
            open();
        }
    }

    private AuctionListing listingAt(int index) {
        // Example: page 1 with 45 slots and index 3 gives position 48; past the end of the list
        // the slot is empty.
        int position = page * listingSlots.size() + index;
        return position < listings.size() ? listings.get(position) : null;
    }

    private void clickListing(AuctionListing listing) {
        if (listing == null) {
            return;
        }
        // The seller's own listing is cancelled straight away, with no confirm menu.
        if (listing.getSellerId().equals(viewer.getUniqueId())) {
            plugin.getAuctionManager().cancelListing(viewer, listing.getId());
            open();
        } else {
            new ConfirmPurchaseGUI(plugin, viewer, listing.getId()).open();
        }
    }

    private ItemStack pageIcon(String path, String name) {
        return plugin.getGuiConfigManager().createButton(path, Material.ARROW, name,
                List.of("&7Page %page% of %pages%"),
                Map.of("page", String.valueOf(page + 1), "pages", String.valueOf(pageCount())));
    }

    /** The listed item with the lore template of its type appended; an empty slot gets null. */
    private ItemStack listingIcon(AuctionListing listing) {
        if (listing == null) {
            return null;
        }
        // A clone, so the appended lore never reaches the listing's stored item.
        ItemStack icon = listing.getItem().clone();
        ItemMeta meta = icon.getItemMeta();
        // An item without meta, such as air, is shown unchanged.
        if (meta == null) {
            return icon;
        }
        ConfigManager config = plugin.getConfigManager();
        Map<String, String> placeholders = Map.of(
                "price", config.getMoneyColor() + "$" + NumberUtil.format(listing.getMinNextBid()),
                "seller", config.getSellerColor() + listing.getSellerName(),
                "time", config.getTimerColor() + TimeUtil.format(listing.getRemainingMillis()),
                "bids", String.valueOf(listing.getBidCount()));
        // The item's own lore stays first; template lines follow it.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        // Every type other than AUCTION uses the buy-now template.
        String template = listing.getType() == AuctionType.AUCTION ? "auction" : "buy-now";
        for (String line : config.getLoreTemplate(template)) {
            lore.add(plugin.getGuiConfigManager().format(line, placeholders));
        }
        meta.setLore(lore);
        icon.setItemMeta(meta);
        return icon;
    }
}
