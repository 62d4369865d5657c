// Stand-in for the Bukkit server API, which no registry here serves: a player closed a menu.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(Inventory inventory) {
        super(inventory);
    }
}
