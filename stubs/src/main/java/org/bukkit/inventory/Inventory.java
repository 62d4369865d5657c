// Stand-in for the Bukkit server API, which no registry here serves: a menu or a player's
// inventory, a row of slots that hold item stacks.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    /** Null or air empties the slot. */
    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType().isAir() ? null : item;
    }

    /** Puts each item in the first empty slot; returns, by argument index, what did not fit. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = 0;
            // Never merges into similar partial stacks first, as Bukkit does, nor splits stacks
            // over the maximum size.
            while (slot < contents.length && contents[slot] != null) {
                slot++;
            }
            if (slot < contents.length) {
                contents[slot] = items[i].clone();
            } else {
                left.put(i, items[i]);
            }
        }
        return left;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
