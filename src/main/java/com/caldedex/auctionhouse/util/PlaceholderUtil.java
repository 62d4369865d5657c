/*
 * Static wrapper that fills PlaceholderAPI placeholders in a text for a player.
 */
package com.caldedex.auctionhouse.util;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderUtil {

    private PlaceholderUtil() {
    }

    /** Fills PlaceholderAPI's placeholders when that plug-in is installed; else the text is unchanged. */
    public static String apply(Player player, String text) {
        // The lookup runs on each call, so the result follows whether PlaceholderAPI is loaded at
        // that moment.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return text;
        }
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
