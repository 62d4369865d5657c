// Stand-in for the Bukkit server API, which no registry here serves: a player opened a menu.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent {

    public InventoryOpenEvent(Inventory inventory) {
        super(inventory);
    }
}
