// Stand-in for the Bukkit server API, which no registry here serves: a player of the stand-in
// server. He keeps the messages and sounds he received and the menu he has open; opening and
// closing menus fires the inventory events.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

import standin.StandInServer;

public class Player implements OfflinePlayer, CommandSender {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private boolean op;
    private Inventory openInventory;

    public Player(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators have every node; other players the nodes that plugin.yml gives "default: true". */
    @Override
    public boolean hasPermission(String permission) {
        // An operator passes every node, even one plugin.yml gives default false, which Bukkit
        // denies him.
        return op || server.defaultPermissions.contains(permission);
    }

    public World getWorld() {
        return server.world;
    }

    public Location getLocation() {
        // Always one fixed spot; Bukkit gives the player's real position.
        return new Location(getWorld(), 0, 64, 0);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print(this, message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound is recorded; Bukkit plays it at the location with that volume and pitch.
        sounds.add(sound);
        server.print(this, "sound " + sound);
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Sound> getSounds() {
        return sounds;
    }

    /** The menu he has open, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    /** Closes the menu he has open, even when it is the same one, then opens this one. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        server.pluginManager.callEvent(new InventoryOpenEvent(inventory));
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        if (closed != null) {
            openInventory = null;
            server.pluginManager.callEvent(new InventoryCloseEvent(closed));
        }
    }
}
