/*
 * Loads item categories from the plugin config's categories section and assigns a category to an
 * item by its material name. load fills three maps keyed by category id, in config order, and
 * reload clears and refills them. The constructor loads at once, so the config must be readable by
 * then. detectCategory walks the categories in that order and returns the first whose material
 * list matches.
 */
package com.caldedex.auctionhouse.manager;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.util.ColorUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class CategoryManager {

    private final AuctionHousePlugin plugin;
    /**
     * Maps each category id to the material names or name words that select it.
     */
    private final Map<String, List<String>> categoryMaterials = new LinkedHashMap<>();
    private final Map<String, String> displayNames = new LinkedHashMap<>();
    private final Map<String, String> icons = new LinkedHashMap<>();

    public CategoryManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
        load();
    }

    public void reload() {
        categoryMaterials.clear();
        displayNames.clear();
        icons.clear();
        load();
    }

    private void load() {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("categories");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection category = section.getConfigurationSection(key);
            if (category == null) {
                continue;
            }
            categoryMaterials.put(key, category.getStringList("materials"));
            displayNames.put(key, category.getString("display-name", key));
            // A missing display name falls back to the key, and a missing icon falls back to
            // CHEST.
            icons.put(key, category.getString("icon", "CHEST"));
        }
    }

    public List<String> getCategories() {
        return new ArrayList<>(categoryMaterials.keySet());
    }

    public String getDisplayName(String category) {
        return ColorUtil.translate(displayNames.getOrDefault(category, category));
    }

    public ItemStack getIcon(String category) {
        // An icon name that matches no material yields a plain chest.
        String materialName = icons.getOrDefault(category, "CHEST").toUpperCase(Locale.ROOT);
        Material material = Material.matchMaterial(materialName);
        return new ItemStack(material != null ? material : Material.CHEST);
    }

    public String detectCategory(ItemStack item) {
        if (item == null) {
            return "miscellaneous";
        }
        String material = item.getType().name();
        String[] words = material.split("_");
        // The first match in config order wins, so an item that fits two categories gets the
        // earlier one.
        for (Map.Entry<String, List<String>> entry : categoryMaterials.entrySet()) {
            for (String match : entry.getValue()) {
                if (matches(material, words, match)) {
                    return entry.getKey();
                }
            }
        }
        // When nothing matches, this returns "miscellaneous" if it is configured or if no
        // categories exist at all; otherwise it returns the first configured category.
        return categoryMaterials.containsKey("miscellaneous") ? "miscellaneous" : getCategories().isEmpty()
                ? "miscellaneous" : getCategories().get(0);
    }

    /**
     * A case-sensitive test: the entry must equal the whole material name or one
     * underscore-separated word of it. For DIAMOND_SWORD, the entries DIAMOND_SWORD, DIAMOND and
     * SWORD match, but SWO does not.
     */
    private boolean matches(String material, String[] words, String match) {
        if (material.equals(match)) {
            return true;
        }
        for (String word : words) {
            if (word.equals(match)) {
                return true;
            }
        }
        return false;
    }
}
