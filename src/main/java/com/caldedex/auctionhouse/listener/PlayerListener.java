/*
 * Routes chat and quit events to the auction plugin's chat-prompt and viewing state.
 */
package com.caldedex.auctionhouse.listener;

import com.caldedex.auctionhouse.AuctionHousePlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final AuctionHousePlugin plugin;

    public PlayerListener(AuctionHousePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Ordinary chat passes through untouched. Only players with a pending prompt have their
        // message taken.
        if (!plugin.getChatInputManager().isAwaiting(event.getPlayer().getUniqueId())) {
            return;
        }
        // Cancelling keeps the typed answer, such as a bid amount, from being broadcast. handle
        // runs on the async chat thread.
        event.setCancelled(true);
        String message = event.getMessage();
        plugin.getChatInputManager().handle(event.getPlayer().getUniqueId(), message);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops any pending prompt and viewing record so none remains after the player leaves.
        plugin.getChatInputManager().cancel(event.getPlayer().getUniqueId());
        plugin.getAuctionManager().clearViewing(event.getPlayer().getUniqueId());
    }
}
