// Stand-in for the Bukkit server API, which no registry here serves: a player's 36 slots; the
// first is his main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    /** An empty hand holds air. */
    public ItemStack getItemInMainHand() {
        // Always slot 0; Bukkit uses the selected hotbar slot.
        ItemStack item = getItem(0);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
