// Stand-in for the Bukkit server API, which no registry here serves: something that happened on
// the server, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
