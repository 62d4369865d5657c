/*
 * Maps each open menu inventory to its handler. openGUI registers and shows a menu, and the three
 * handle methods look up the event's inventory and pass the event on. A close removes the entry.
 */
package com.caldedex.auctionhouse.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/**
 * Knows which handler each open menu belongs to, and hands it that menu's events. A menu is
 * forgotten when it closes.
 */
public class GUIManager {

    /**
     * Entries are removed only in handleClose; events for inventories not in the map are ignored.
     */
    private final Map<Inventory, InventoryHandler> activeInventories = new HashMap<>();

    public void openGUI(InventoryGUI gui, Player player) {
        // The menu the player has open is closed first: a menu that reopens itself would otherwise
        // be forgotten by its own close event after it was registered.
        player.closeInventory();
        activeInventories.put(gui.getInventory(), gui);
        // Registered before opening, so the open event this call fires already finds the handler.
        player.openInventory(gui.getInventory());
    }

    public void handleClick(InventoryClickEvent event) {
        InventoryHandler handler = activeInventories.get(event.getInventory());
        if (handler != null) {
            handler.onClick(event);
        }
    }

    public void handleOpen(InventoryOpenEvent event) {
        InventoryHandler handler = activeInventories.get(event.getInventory());
        if (handler != null) {
            handler.onOpen(event);
        }
    }

    public void handleClose(InventoryCloseEvent event) {
        // Removing before calling onClose means a second close event for the same inventory finds
        // nothing.
        InventoryHandler handler = activeInventories.remove(event.getInventory());
        if (handler != null) {
            handler.onClose(event);
        }
    }
}
