// Stand-in for the Bukkit server API, which no registry here serves: the materials that
// AuctionHouse, its bundled YAML and its tests name, and a few more to hold in the console.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, APPLE, ARROW, BOW, BREAD, CHEST, COBBLESTONE, COMPARATOR, DIAMOND, DIAMOND_AXE,
    DIAMOND_PICKAXE, DIAMOND_SWORD, EMERALD, ENDER_CHEST, GOLD_INGOT, GOLD_NUGGET, HOPPER,
    IRON_INGOT, IRON_PICKAXE, IRON_SWORD, LIME_STAINED_GLASS_PANE, NETHER_STAR, OAK_LOG,
    RED_STAINED_GLASS_PANE, STONE;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that name, in any case and with spaces for underscores, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
