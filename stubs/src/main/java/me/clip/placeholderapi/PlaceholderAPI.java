// Stand-in for PlaceholderAPI, which no registry here serves: it fills %player_name% and nothing
// more.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return text.replace("%player_name%", String.valueOf(player.getName()));
    }
}
