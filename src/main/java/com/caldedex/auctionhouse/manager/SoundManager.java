/*
 * Plays a sound to a player by looking up the sound name for a config key.
 */
package com.caldedex.auctionhouse.manager;

import com.caldedex.auctionhouse.AuctionHousePlugin;

import java.util.Locale;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundManager {

    private final AuctionHousePlugin plugin;

    public SoundManager(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    public void play(Player player, String key) {
        String name = plugin.getConfigManager().getSound(key);
        // A missing or empty name means the event is silent.
        if (name == null || name.isEmpty()) {
            return;
        }
        try {
            // The name is matched upper-cased, and the sound plays at the player's location with
            // volume and pitch 1. An unknown name logs a warning on each call instead of failing.
            Sound sound = Sound.valueOf(name.toUpperCase(Locale.ROOT));
            player.playSound(player.getLocation(), sound, 1f, 1f);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Unknown sound in config: " + name);
        }
    }
}
