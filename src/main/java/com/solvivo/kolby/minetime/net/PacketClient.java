/*
 * Runs as a scheduler task that sends UDP datagrams to port 4445 on the local host and reads
 * colon-separated text replies on the same socket in a loop. The first field of each reply picks a
 * PacketType. An unknown type is passed to Packet00Unknown, and the login, quit and AFK types log
 * their second field as a warning. The loop ends when the plugin is disabled or when receive
 * throws, which happens once the socket is closed.
 */
package com.solvivo.kolby.minetime.net;

import com.solvivo.kolby.minetimeflies.Main;
import com.solvivo.kolby.minetime.net.packets.Packet00Unknown;
import com.solvivo.kolby.minetimeflies.net.packets.PacketType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.bukkit.scheduler.BukkitRunnable;

public class PacketClient extends BukkitRunnable {

    Main main;

    InetAddress address;
    int port;
    /**
     * The socket is left unbound, so it gets an ephemeral local port, and replies arrive on the
     * same port the sends left from.
     */
    DatagramSocket socket;

    public PacketClient(Main main) throws IOException {
        this.main = main;

        address = InetAddress.getByName("localhost");
        port = 4445;
        socket = new DatagramSocket();
    }

    @Override
    public void run() {
        while(main.isEnabled()) {
            // A fresh 1024-byte buffer is made on each pass, and any longer datagram is cut to fit
            // it.
            byte[] data = new byte[1024];
            DatagramPacket packet = new DatagramPacket(data, data.length);

            try {
                socket.receive(packet);
            } catch(IOException e) {
                // A closed or failed socket ends the task instead of spinning.
                return;
            }

            // getData returns the whole buffer, so trim removes the trailing zero bytes after the
            // reply text; a reply "A:B" splits into d[0] "A" and d[1] "B".
            String[] d = new String(packet.getData()).trim().split(":");
            PacketType packetType = PacketType.getByName(d[0]);

            switch (packetType) {
                case UNKNOWN:
                    Packet00Unknown unknownPacket = new Packet00Unknown(this);
                    unknownPacket.handle();
                    break;
                case LOGIN:
                    main.getLogger().warning(d[1]);
                    break;
                case QUIT:
                    main.getLogger().warning(d[1]);
                    break;
                case AFK:
                    main.getLogger().warning(d[1]);
                    break;
            }
        }
    }

    public void sendData(byte[] data) throws IOException {
        DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
        socket.send(packet);
    }

    public DatagramSocket getSocket() {
        return socket;
    }
}
