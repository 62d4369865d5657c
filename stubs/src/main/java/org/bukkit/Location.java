// Stand-in for the Bukkit server API, which no registry here serves: a place in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}
