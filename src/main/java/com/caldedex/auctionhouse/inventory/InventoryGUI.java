/*
 * Subclasses register buttons by slot in their constructor and supply createInventory. decorate
 * then fills each registered slot for a player, while GUIManager routes clicks to onClick.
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
 * A menu made of buttons by slot. Every click in it is cancelled, so no item moves, and runs the
 * button in the clicked slot.
 */
public abstract class InventoryGUI implements InventoryHandler {

    /**
     * Keyed by raw slot; adding a second button to a slot replaces the first.
     */
    private final Map<Integer, InventoryButton> buttons = new HashMap<>();
    private Inventory inventory;

    /**
     * The inventory is made on first use rather than in the constructor, because subclasses set
     * the fields that createInventory reads after super() returns.
     */
    public Inventory getInventory() {
        if (inventory == null) {
            inventory = createInventory();
        }
        return inventory;
    }

    protected abstract Inventory createInventory();

    public void addButton(int slot, InventoryButton button) {
        buttons.put(slot, button);
    }

    /** Sets each button's icon, as made for this player, in its slot. */
    public void decorate(Player player) {
        // A creator that returns null leaves its slot empty.
        buttons.forEach((slot, button) -> getInventory().setItem(slot, button.getIconCreator().apply(player)));
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        // Raw slots count the menu first and then the player's own inventory, so a click in the
        // player's inventory below is cancelled too and finds no button.
        InventoryButton button = buttons.get(event.getRawSlot());
        if (button != null) {
            button.getEventConsumer().accept(event);
        }
    }

    /**
     * Empty hooks for subclasses to override.
     */
    @Override
    public void onOpen(InventoryOpenEvent event) {
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
    }
}
