package org.bukkit.command;

/** Stand-in for Bukkit's CommandExecutor, written from this project's callers. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
