/*
 * Builds the 05REVIEW message from the API key, UUID string and player name; handle() joins them
 * with '~' and sends one datagram.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

public class Packet05Review extends Packet {

    private String apiKey, uniqueId, playerName;

    public Packet05Review(PacketClient packetClient, String apiKey, String uniqueId, String playerName) {
        super(packetClient);
        this.apiKey = apiKey;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
    }

    @Override
    public void handle() {
        sendData("05REVIEW~"+apiKey+"~"+uniqueId+"~"+playerName);
    }
}
