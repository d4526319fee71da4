/*
 * Used for inbound packets of unrecognised type: handle() sends nothing and only prints a stack
 * trace reading "Unknown packet!" to the server log.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

public class Packet00Unknown extends Packet {

    String message;

    public Packet00Unknown(PacketClient packetClient) {
        super(packetClient);
    }

    @Override
    public void handle() {
        try {
            throw new Exception("Unknown packet!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
