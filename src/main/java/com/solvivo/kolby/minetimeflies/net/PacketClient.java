/*
 * Owns one UDP socket for talking to the relay host on port 3000. Packet classes send through
 * sendData, while run(), scheduled as a Bukkit task, loops receiving replies until the plugin is
 * disabled or receive fails. Each reply from the relay address is split on '~' and dispatched on
 * its type and handle fields. The result is either a console warning or a colour-translated chat
 * message to the online player named by UUID. Requests and replies share the socket, so replies
 * arrive on the same local port the requests left from.
 */
package com.solvivo.kolby.minetimeflies.net;

import com.solvivo.kolby.minetimeflies.Main;
import com.solvivo.kolby.minetimeflies.net.packets.Packet00Unknown;
import com.solvivo.kolby.minetimeflies.net.packets.PacketHandle;
import com.solvivo.kolby.minetimeflies.net.packets.PacketType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.UUID;

import org.json.JSONArray;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PacketClient extends BukkitRunnable {

    Main main;

    InetAddress address;
    int port;

    DatagramSocket socket;

    public PacketClient(Main main) throws IOException {
        this.main = main;

        // The host name is resolved once here; both sendData and the source check in run() use
        // this resolved address.
        this.address = InetAddress.getByName("relay.example");
        this.port = 3000;

        // No local port is given, so the OS picks an ephemeral one; the relay can answer to it
        // because requests leave from this same socket.
        this.socket = new DatagramSocket();
    }

    @Override
    public void run() {
        // isEnabled() is checked only between datagrams; while receive() blocks, disabling the
        // plugin does not end the loop until a datagram arrives or receive throws.
        while(main.isEnabled()) {
            // A fresh 512-byte buffer per datagram: a longer datagram is cut to 512 bytes, and the
            // zero bytes after a shorter one are stripped by trim() below.
            byte[] data = new byte[512];
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // Any receive failure ends the task for good; there is no retry.
                return;
            }

            // Datagrams from any other host are dropped; the sender port is not checked.
            if (!address.equals(packet.getAddress())) {
                continue;
            }

            // Incoming packets are "~"-separated: type, handle, then payload fields
            String[] d = new String(packet.getData()).trim().split("~");

            // Missing fields, a bad UUID, bad JSON or switching on a null type all raise
            // RuntimeExceptions caught below. For example, a CONSOLE_ERROR reply with only two
            // fields throws on d[2].
            try {
                PacketType packetType = PacketType.getByName(d[0]);

                switch(packetType) {
                    case LOGIN:
                        // Handle names match case-insensitively; unrecognised ones become UNKNOWN
                        // and fall to default, so the packet is ignored.
                        switch(PacketHandle.getByName(d[1])) {
                            case CONSOLE_ERROR:
                                main.getLogger().warning(d[2]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case AFK:
                        switch(PacketHandle.getByName(d[1])) {
                            case PLAYER_ERROR:
                            case PLAYER_SUCCESS:
                                // Field 2 is the player's UUID and field 3 the message, whose '&'
                                // colour codes are translated before sending.
                                UUID uniqueId = UUID.fromString(d[2]);
                                Player player = main.getServer().getPlayer(uniqueId);
                                // The player may have logged off since the request, in which case
                                // the reply is dropped without notice.
                                if (player != null) {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', d[3]));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case QUIT:
                        switch(PacketHandle.getByName(d[1])) {
                            case CONSOLE_ERROR:
                                main.getLogger().warning(d[2]);
                                break;
                            default:
                                break;
                        }
                        break;
                    case START:
                        switch(PacketHandle.getByName(d[1])) {
                            case PLAYER_SUCCESS:
                                UUID uniqueId = UUID.fromString(d[2]);
                                Player player = main.getServer().getPlayer(uniqueId);
                                if (player != null) {
                                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', d[3]));
                                }
                                break;
                            case PLAYER_ERROR:
                                UUID uniqueId2 = UUID.fromString(d[2]);
                                Player player2 = main.getServer().getPlayer(uniqueId2);
                                if (player2 != null) {
                                    player2.sendMessage(ChatColor.translateAlternateColorCodes('&', d[3]));
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case REVIEW:
                        switch(PacketHandle.getByName(d[1])) {
                            case CONSOLE_ERROR:
                                main.getLogger().warning(d[2]);
                                break;
                            case PLAYER_SUCCESS:
                                UUID uniqueId = UUID.fromString(d[2]);
                                Player player = main.getServer().getPlayer(uniqueId);
                                if (player != null) {
                                    // In this case field 3 is a JSON array of strings, each sent
                                    // as its own chat line; ["&aA","&bB"] yields two messages.
                                    JSONArray messages = new JSONArray(d[3]);
                                    for (int i = 0; i < messages.length(); i++) {
                                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString(i)));
                                    }
                                }
                                break;
                            case PLAYER_ERROR:
                                UUID uniqueId2 = UUID.fromString(d[2]);
                                Player player2 = main.getServer().getPlayer(uniqueId2);
                                if (player2 != null) {
                                    player2.sendMessage(ChatColor.translateAlternateColorCodes('&', d[3]));
                                }
                            default:
                                break;
                        }
                        break;
                    case UNKNOWN:
                        // Unknown types are only reported through a printed stack trace; nothing
                        // is sent back.
                        Packet00Unknown unknownPacket = new Packet00Unknown(this);
                        unknownPacket.handle();
                        break;
                }
            } catch (RuntimeException e) {
                // The loop continues after logging, so one bad datagram does not stop the
                // listener.
                main.getLogger().warning("Malformed packet received: " + e);
            }
        }
    }

    /**
     * Each call sends the given bytes as one datagram to the relay address and port, with no
     * framing or length prefix.
     */
    public void sendData(byte[] data) throws IOException {
        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
        socket.send(packet);
    }

    /**
     * Closing the returned socket makes a blocked receive() in run() throw and so ends the loop.
     */
    public DatagramSocket getSocket() {
        return socket;
    }
}
