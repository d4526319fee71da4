package org.bukkit.command;

/** Stand-in for Bukkit's CommandSender, written from this project's callers. */
public interface CommandSender {

    void sendMessage(String message);

    boolean isOp();
}
