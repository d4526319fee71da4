package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player, written from this project's callers: a name, an offline-mode UUID made from
 * that name, a place, and what it is sent printed on the console as "[NAME] text".
 */
public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final UUID uniqueId;
    private Location location = new Location(0, 64, 0);

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** A copy: a stored Location does not follow the player. */
    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location.clone();
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean isOp() {
        return op;
    }
}
