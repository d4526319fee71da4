/*
 * Plugin entry point: it registers the player listener and the command, opens the packet client,
 * and reports player presence through it. On enable it sends a login message for each online
 * player. It also starts a check every 20 ticks that marks a player AFK after 60 seconds since
 * their recorded activity while standing still, sending an AFK message the first time. On disable
 * it sends quit messages, closes the socket so the receive loop ends, and cancels the client task.
 * The tracking maps and list are public, so any class given this instance can read or update them.
 */
package com.solvivo.kolby.minetimeflies;

import com.solvivo.kolby.minetimeflies.commands.MineTimeFlies;
import com.solvivo.kolby.minetimeflies.listeners.PlayerListener;
import com.solvivo.kolby.minetimeflies.net.PacketClient;
import com.solvivo.kolby.minetimeflies.net.packets.Packet01Login;
import com.solvivo.kolby.minetimeflies.net.packets.Packet02Quit;
import com.solvivo.kolby.minetimeflies.net.packets.Packet03AFK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {

    PacketClient packetClient;
    PluginManager pm = getServer().getPluginManager();

    /**
     * Holds each player's position as of the last check that saw movement or recent activity.
     */
    public Map<UUID, Location> lastLocation = new HashMap<UUID, Location>();
    /**
     * Holds each player's last activity time in epoch milliseconds; the timer here only seeds a
     * missing entry and never refreshes it.
     */
    public Map<UUID, Long> lastActivity = new HashMap<UUID, Long>();
    /**
     * Holds the UUIDs currently marked AFK; the contains check before add keeps out duplicates.
     */
    public List<UUID> afkPlayers = new ArrayList<UUID>();

    @Override
    public void onEnable() {
        File config = new File(getDataFolder(), "config.yml");
        // Bundled defaults are copied only when no config file exists yet, so a stored API key is
        // kept.
        if(!config.exists()) {
            getConfig().options().copyDefaults(true);
            saveDefaultConfig();
        }

        pm.registerEvents(new PlayerListener(this), this);

        getCommand("minetimeflies").setExecutor(new MineTimeFlies(this));

        init();
    }

    private void init() {
        try {
            packetClient = new PacketClient(this);
            // The receive loop blocks, so it runs off the main server thread.
            packetClient.runTaskAsynchronously(this);
        } catch (IOException e) {
            e.printStackTrace();

            // If socket setup fails, the plugin disables itself and skips the login messages and
            // the AFK timer.
            getLogger().severe("PacketClient setup failed! Disabling.");
            pm.disablePlugin(this);

            return;
        }

        // Players already online when the plugin starts get a login message here.
        for(Player player: getServer().getOnlinePlayers()) {
            Packet01Login packet01Login = new Packet01Login(getPacketClient(), getConfig().getString("api-key"), player.getUniqueId().toString(), player.getName());
            packet01Login.handle();
        }

        // Runs on the main thread with no delay, then every 20 ticks, which is one second at the
        // normal tick rate.
        new BukkitRunnable() {
            @Override
            public void run() {
                for(Player player: getServer().getOnlinePlayers()) {
                    if(!lastLocation.containsKey(player.getUniqueId()))
                        lastLocation.put(player.getUniqueId(), player.getLocation());

                    if(!lastActivity.containsKey(player.getUniqueId()))
                        lastActivity.put(player.getUniqueId(), System.currentTimeMillis());

                    // Integer division floors to whole seconds: 59,999 ms gives 59, so the AFK
                    // test starts at 60,000 ms.
                    if((System.currentTimeMillis() - lastActivity.get(player.getUniqueId())) / 1000 >= 60) {
                        // Location equality compares world, coordinates, yaw and pitch, so turning
                        // the view also counts as moving.
                        if(lastLocation.get(player.getUniqueId()).equals(player.getLocation())) {
                            // The list check means the AFK message goes out only once until the
                            // mark is cleared.
                            if (!afkPlayers.contains(player.getUniqueId())) {
                                afkPlayers.add(player.getUniqueId());

                                Packet03AFK packet03AFK = new Packet03AFK(getPacketClient(), getConfig().getString("api-key"), player.getUniqueId().toString(), player.getName(), true);
                                packet03AFK.handle();
                            }
                        } else {
                            // After a move, the new position becomes the baseline and the AFK mark
                            // is cleared; the activity time stays as it was, so a player who then
                            // stands still one check later is marked again.
                            lastLocation.put(player.getUniqueId(), player.getLocation());
                            afkPlayers.remove(player.getUniqueId());
                        }
                    } else {
                        // Under 60 seconds since activity, the position keeps being tracked and
                        // any AFK mark is cleared; no message is sent when AFK ends.
                        lastLocation.put(player.getUniqueId(), player.getLocation());
                        afkPlayers.remove(player.getUniqueId());
                    }
                }
            }
        }.runTaskTimer(this, 0, 20);
    }

    @Override
    public void onDisable() {
        // packetClient is null when setup threw, and then there is nothing to report or close.
        if(packetClient == null)
            return;

        // Quit messages go out before the socket is closed, because sending needs it open.
        for(Player player: getServer().getOnlinePlayers()) {
            Packet02Quit packet02Quit = new Packet02Quit(getPacketClient(), getConfig().getString("api-key"), player.getUniqueId().toString(), player.getName());
            packet02Quit.handle();
        }

        if(!packetClient.getSocket().isClosed()) {
            // Closing the socket makes the blocked receive throw, which returns from the client
            // loop.
            packetClient.getSocket().close();
        }

        // cancel stops the scheduler's handle on the client task.
        packetClient.cancel();
    }

    public PacketClient getPacketClient() {
        return packetClient;
    }
}
