/*
 * Base for outgoing messages: subclasses override handle() to build a '~'-joined string and pass
 * it to sendData.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

import java.io.IOException;

public class Packet {

    private PacketClient packetClient;

    public Packet(PacketClient packetClient) {
        this.packetClient = packetClient;
    }

    public void handle() {

    }

    public void sendData(String data) {
        try {
            // IOExceptions are printed, not thrown, so callers of handle() never see a send
            // failure.
            getPacketClient().sendData(data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PacketClient getPacketClient() {
        return packetClient;
    }

}
