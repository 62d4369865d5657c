// Stand-in for the Bukkit server API, which no registry here serves: the static door to the
// running stand-in server, with the calls that AuctionHouse makes.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static ServicesManager getServicesManager() {
        return server.servicesManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    /** The online player with that id, or null. */
    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static Inventory createInventory(Object owner, int size, String title) {
        // Here the owner is ignored and any size is accepted, unlike Bukkit, which throws
        // IllegalArgumentException when size is not a multiple of 9.
        return new Inventory(size, title);
    }
}
