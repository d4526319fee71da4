/*
 * Base for outgoing messages: it holds the client that owns the socket, and subclasses override
 * handle to build a text line and pass it to sendData.
 */
package com.solvivo.kolby.minetime.net.packets;

import com.solvivo.kolby.minetime.net.PacketClient;

import java.io.IOException;

public class Packet {

    private PacketClient packetClient;

    public Packet(PacketClient packetClient) {
        this.packetClient = packetClient;
    }

    public void handle() {
        /*
         * Blank method
         */
    }

    public void sendData(String data) {
        try {
            // Uses the platform default charset; send errors are printed, not thrown, so callers
            // carry on.
            getPacketClient().sendData(data.getBytes());
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public PacketClient getPacketClient() {
        return packetClient;
    }
}
