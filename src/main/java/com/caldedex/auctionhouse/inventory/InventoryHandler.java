package com.caldedex.auctionhouse.inventory;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

/**
 * Receives the click, open and close events of an inventory.
 */
public interface InventoryHandler {

    /**
     * Click events can be cancelled, so an implementation can stop items from moving.
     */
    void onClick(InventoryClickEvent event);

    void onOpen(InventoryOpenEvent event);

    void onClose(InventoryCloseEvent event);
}
