// Stand-in for the Bukkit server API, which no registry here serves: the materials that
// AuctionHouse, its bundled YAML and its tests name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ARROW, BREAD, CHEST, COMPARATOR, DIAMOND, DIAMOND_PICKAXE, DIAMOND_SWORD, ENDER_CHEST,
    GOLD_NUGGET, HOPPER, LIME_STAINED_GLASS_PANE, NETHER_STAR, RED_STAINED_GLASS_PANE, STONE;

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of that name, in any case and with spaces for underscores, or null. */
    public static Material matchMaterial(String name) {
        try {
            // Bukkit also drops a minecraft: prefix and other non-word characters; this only swaps
            // spaces for underscores.
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
