/*
 * Builds a 36-slot menu for choosing which category the main auction menu shows. The constructor
 * registers every button once: an "All Categories" button and one button per category, in the
 * order the category manager returns them, placed on the configured category slots. Each button's
 * click calls back into the parent main menu, setting its category filter and reopening it, so
 * this menu holds no filter state of its own. Icons are produced by creator lambdas rather than
 * stored stacks.
 */
package com.caldedex.auctionhouse.inventory.impl;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.inventory.InventoryButton;
import com.caldedex.auctionhouse.inventory.InventoryGUI;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CategoryGUI extends InventoryGUI {

    private final AuctionHousePlugin plugin;
    private final Player viewer;
    private final MainAuctionGUI parent;
    private final List<Integer> categorySlots;

    public CategoryGUI(AuctionHousePlugin plugin, Player viewer, MainAuctionGUI parent) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.parent = parent;

        // Falls back to slots 0 through 26, the first three rows, leaving the bottom row free for
        // the "All Categories" button at its default slot 31.
        this.categorySlots = plugin.getGuiConfigManager().getSlots("categories.category-slots", List.of(
                0,1,2,3,4,5,6,7,8,
                9,10,11,12,13,14,15,16,17,
                18,19,20,21,22,23,24,25,26), 36);

        registerButtons();
    }

    @Override
    protected Inventory createInventory() {
        return Bukkit.createInventory(null, 36,
                plugin.getGuiConfigManager().getTitle("categories", "&8Select Category"));
    }

    public void open() {
        plugin.getGuiManager().openGUI(this, viewer);
        // Runs only after the GUI manager has opened the inventory for the viewer.
        decorate(viewer);
    }

    private void registerButtons() {
        // "All Categories" button
        addButton(plugin.getGuiConfigManager().getSlot("categories.buttons.all", 31, 36),
                new InventoryButton()
                        .creator(p -> allIcon())
                        .consumer(e -> {
                            // A null filter clears the category restriction in the parent menu.
                            parent.setCategoryFilter(null);
                            parent.open();
                        }));

        // Individual category buttons
        List<String> categories = plugin.getCategoryManager().getCategories();
        int i = 0;
        for (String category : categories) {
            // Categories beyond the slot count get no button. With the 27 default slots and 30
            // categories, the last 3 categories are not shown.
            if (i >= categorySlots.size()) {
                break;
            }
            addButton(categorySlots.get(i),
                    new InventoryButton()
                            .creator(p -> categoryIcon(category))
                            .consumer(e -> {
                                parent.setCategoryFilter(category);
                                parent.open();
                            }));
            i++;
        }
    }

    private ItemStack categoryIcon(String category) {
        // Cloned so that setting the name and lore changes only this button and not the icon kept
        // by the category manager.
        ItemStack icon = plugin.getCategoryManager().getIcon(category).clone();
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            String displayName = plugin.getCategoryManager().getDisplayName(category);
            meta.setDisplayName(displayName);

            List<String> lore = plugin.getGuiConfigManager()
                    .getStringList("categories.category-lore",
                            List.of("&7Show only %category% listings.")).stream()
                    .map(line -> plugin.getGuiConfigManager().format(line, Map.of("category", displayName)))
                    .toList();
            // An empty configured lore list leaves whatever lore the category icon already
            // carries.
            if (!lore.isEmpty()) {
                meta.setLore(lore);
            }
            icon.setItemMeta(meta);
        }
        return icon;
    }

    private ItemStack allIcon() {
        return plugin.getGuiConfigManager().createButton(
                "categories.buttons.all",
                Material.NETHER_STAR,
                "&fAll Categories",
                List.of(),
                Map.of());
    }
}
