/*
 * Static helper around Bukkit's ChatColor that converts '&'-prefixed colour codes into the
 * section-sign codes clients render.
 */
package com.caldedex.auctionhouse.util;

import org.bukkit.ChatColor;

public final class ColorUtil {

    private ColorUtil() {
    }

    /** Turns '&' colour codes, as in "&aGreen", into the codes that the client shows. */
    public static String translate(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
