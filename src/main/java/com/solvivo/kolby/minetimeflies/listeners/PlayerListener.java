/*
 * Connects Bukkit player events to the UDP packet client and to the activity state held on Main. A
 * join sends a login packet and seeds the player's last activity time and location. A quit clears
 * the AFK and activity entries and then sends a quit packet. Any movement refreshes the activity
 * time, and for a player marked AFK it also clears the mark and reports afk=false.
 */
package com.solvivo.kolby.minetimeflies.listeners;

import com.solvivo.kolby.minetimeflies.Main;
import com.solvivo.kolby.minetimeflies.net.packets.Packet01Login;
import com.solvivo.kolby.minetimeflies.net.packets.Packet02Quit;
import com.solvivo.kolby.minetimeflies.net.packets.Packet03AFK;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    Main main;

    public PlayerListener(Main main) {
        this.main = main;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The API key is read from the config on each event rather than cached.
        Packet01Login packet01Login = new Packet01Login(main.getPacketClient(), main.getConfig().getString("api-key"),
                event.getPlayer().getUniqueId().toString(), event.getPlayer().getName());
        packet01Login.handle();
        // Seeding the time at join gives each player a starting point before any movement is seen.
        main.lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        main.lastLocation.put(event.getPlayer().getUniqueId(), event.getPlayer().getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        main.afkPlayers.remove(event.getPlayer().getUniqueId());
        main.lastActivity.remove(event.getPlayer().getUniqueId());
        Packet02Quit packet02Quit = new Packet02Quit(main.getPacketClient(), main.getConfig().getString("api-key"),
                event.getPlayer().getUniqueId().toString(), event.getPlayer().getName());
        packet02Quit.handle();
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // PlayerMoveEvent also fires on head rotation, so turning in place counts as activity.
        main.lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        // Only a player currently marked AFK triggers a packet, so ordinary movement sends nothing
        // over the network.
        if (main.afkPlayers.contains(player.getUniqueId())) {
            main.afkPlayers.remove(event.getPlayer().getUniqueId());
            Packet03AFK packet03AFK = new Packet03AFK(main.getPacketClient(), main.getConfig().getString("api-key"),
                    player.getUniqueId().toString(), player.getName(), false);
            packet03AFK.handle();
        }
    }

}
