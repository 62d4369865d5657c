// Stand-in for the Bukkit server API, which no registry here serves: a command that was typed.
package org.bukkit.command;

public abstract class Command {
}
