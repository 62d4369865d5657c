// Stand-in for the Bukkit server API, which no registry here serves: a world, which keeps the
// items dropped in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final List<ItemStack> droppedItems = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Bukkit returns the spawned Item; here a copy is only listed.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        droppedItems.add(item.clone());
    }
}
