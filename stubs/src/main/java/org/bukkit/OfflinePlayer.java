// Stand-in for the Bukkit server API, which no registry here serves: a player known to the
// server, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
