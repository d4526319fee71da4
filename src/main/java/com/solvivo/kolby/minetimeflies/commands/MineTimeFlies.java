/*
 * Handles the plugin command. "apikey" lets an operator store the key in config, "start" and
 * "review" send messages for the calling player through the packet client, and any other argument,
 * or none, prints a help list. Subcommands match in any letter case. Every path returns true, so
 * the server never prints its own usage text.
 */
package com.solvivo.kolby.minetimeflies.commands;

import com.solvivo.kolby.minetimeflies.Main;
import com.solvivo.kolby.minetimeflies.net.packets.Packet04Start;
import com.solvivo.kolby.minetimeflies.net.packets.Packet05Review;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MineTimeFlies implements CommandExecutor {

    Main main;

    public MineTimeFlies(Main main) {
        this.main = main;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length >= 1) {
            // When a non-operator types apikey, this test fails and the command falls to the help
            // branch, which also hides the apikey line from them.
            if(args[0].equalsIgnoreCase("apikey") && sender.isOp()) {
                if(args.length >= 2) {
                    // Only args[1] is stored and later words are ignored; saveConfig keeps the key
                    // across restarts, and each message reads it fresh from the config.
                    main.getConfig().set("api-key", args[1]);
                    main.saveConfig();
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aAPI key stored successfully."));
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cCorrect usage: &a/minetimeflies apikey [apikey]"));
                }
            } else if(args[0].equalsIgnoreCase("start")) {
                // The message needs the sender's UUID and name, so the console is turned away.
                if(sender instanceof Player) {
                    Player player = (Player) sender;

                    Packet04Start packet04Start = new Packet04Start(main.getPacketClient(), main.getConfig().getString("api-key"), player.getUniqueId().toString(), player.getName());
                    packet04Start.handle();
                } else {
                    sender.sendMessage("You must be a player to execute this command.");
                }
            } else if(args[0].equalsIgnoreCase("review")) {
                // Same player-only rule as start, since review also sends the caller's UUID and
                // name.
                if(sender instanceof Player) {
                    Player player = (Player) sender;

                    Packet05Review packet05Review = new Packet05Review(main.getPacketClient(), main.getConfig().getString("api-key"), player.getUniqueId().toString(), player.getName());
                    packet05Review.handle();
                } else {
                    sender.sendMessage("You must be a player to execute this command.");
                }
            } else {
                // An unmatched subcommand shows the same help as giving no arguments.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7=== &cMineTimeFlies &7==="));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf start - &a Start tracking your time."));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf review - &a Show your stats for MineTimeFlies."));
                // Only operators see the apikey line, which matches the isOp check above.
                if(sender.isOp())
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf apikey [apikey] - &a Set your MineTimeFlies API key."));
            }
        } else {
            // With no arguments the command only prints the help list.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7=== &cMineTimeFlies &7==="));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf start - &a Start tracking your time."));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf review - &a Show your stats for MineTimeFlies."));
            if(sender.isOp())
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7/mtf apikey [apikey] - &a Set your MineTimeFlies API key."));
        }

        return true;
    }
}
