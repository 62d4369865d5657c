package com.caldedex.auctionhouse.config;

import com.caldedex.auctionhouse.AuctionHousePlugin;
import com.caldedex.auctionhouse.util.ColorUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Loads gui.yml and exposes helpers so every menu can pull its text and slot
 * positions from the config instead of hard-coding them. Each menu path defaults
 * to the bundled gui.yml or the supplied value, so only the lines that need
 * changing have to be set.
 */
public class GuiConfigManager {

    private final AuctionHousePlugin plugin;
    private final File file;
    private FileConfiguration config;

    public GuiConfigManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "gui.yml");
        // The bundled gui.yml is copied only on first run. The false flag keeps an existing file
        // from being overwritten.
        if (!file.exists()) {
            plugin.saveResource("gui.yml", false);
        }
        reload();
    }

    public void reload() {
        FileConfiguration disk = YamlConfiguration.loadConfiguration(file);
        InputStream defaults = plugin.getResource("gui.yml");
        if (defaults != null) {
            // The bundled file becomes the defaults layer, so a key missing on disk resolves to
            // the bundled value before the caller's fallback.
            disk.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
        this.config = disk;
    }

    public String getTitle(String path, String defaultTitle) {
        return getTitle(path, defaultTitle, Map.of());
    }

    public String getTitle(String path, String defaultTitle, Map<String, String> replacements) {
        return format(config.getString(path + ".title", defaultTitle), replacements);
    }

    /** Reads a slot, falling back to the default when it lies outside the inventory. */
    public int getSlot(String path, int defaultSlot, int inventorySize) {
        int slot = config.getInt(path + ".slot", defaultSlot);
        // Valid slots are 0 to inventorySize - 1. For example, slot 54 in a 54-slot inventory
        // returns defaultSlot.
        return (slot < 0 || slot >= inventorySize) ? defaultSlot : slot;
    }

    public int getInt(String path, int defaultValue) {
        return config.getInt(path, defaultValue);
    }

    public String getString(String path, String defaultValue) {
        return config.getString(path, defaultValue);
    }

    public Material getMaterial(String path, Material fallback) {
        // Using fallback.name() as the default means fallback must not be null.
        String name = config.getString(path + ".material", fallback.name());
        if (name == null || name.isBlank()) {
            return fallback;
        }
        // Matching ignores case and surrounding spaces, so " stone " resolves to STONE. Unknown
        // names give the fallback.
        Material material = Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
        return material != null ? material : fallback;
    }

    public List<String> getStringList(String path, List<String> defaultValue) {
        // A list present at the path, even an empty one, wins over defaultValue. Both branches
        // return a new list that callers may modify.
        return config.contains(path) ? new ArrayList<>(config.getStringList(path)) : new ArrayList<>(defaultValue);
    }

    /**
     * Reads an ordered list of slots. Duplicate slots and slots outside the inventory are
     * dropped; if none remain, the default list is returned.
     */
    public List<Integer> getSlots(String path, List<Integer> defaultValue, int inventorySize) {
        List<Integer> configured = config.getIntegerList(path);
        // A missing or empty list yields a copy of the default.
        if (configured.isEmpty()) {
            return new ArrayList<>(defaultValue);
        }
        // LinkedHashSet drops duplicates and keeps first-seen order. For example, [10, 12, 10, 99]
        // in a 27-slot inventory gives [10, 12].
        Set<Integer> valid = new LinkedHashSet<>();
        for (Integer slot : configured) {
            if (slot != null && slot >= 0 && slot < inventorySize) {
                valid.add(slot);
            }
        }
        return valid.isEmpty() ? new ArrayList<>(defaultValue) : new ArrayList<>(valid);
    }

    /**
     * Builds a button item from gui.yml, taking every field (material, name, lore)
     * from config with the supplied values as the fallback, then substituting
     * placeholders.
     */
    public ItemStack createButton(String path, Material defaultMaterial, String defaultName,
                                  List<String> defaultLore, Map<String, String> replacements) {
        ItemStack item = new ItemStack(getMaterial(path, defaultMaterial));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(format(config.getString(path + ".name", defaultName), replacements));
        List<String> lore = getStringList(path + ".lore", defaultLore);
        List<String> formatted = new ArrayList<>();
        for (String line : lore) {
            formatted.add(format(line, replacements));
        }
        // Empty lore leaves the item's lore unset rather than setting an empty list.
        if (!formatted.isEmpty()) {
            meta.setLore(formatted);
        }
        item.setItemMeta(meta);
        return item;
    }

    public String format(String text, Map<String, String> replacements) {
        String result = text == null ? "" : text;
        // Placeholders are replaced before colour translation, so & codes inside replacement
        // values are also translated. Replacement values must not be null.
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            result = result.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return ColorUtil.translate(result);
    }
}
