/*
 * Builds the message sent when a player joins: the prefix 01LOGIN, then the API key, UUID string
 * and player name, joined with '~' and sent as one datagram by handle().
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

public class Packet01Login extends Packet {

    private String apiKey;
    private String uniqueId;
    private String playerName;

    public Packet01Login(PacketClient packetClient, String apiKey, String uniqueId, String playerName) {
        super(packetClient);
        this.apiKey = apiKey;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
    }

    @Override
    public void handle() {
        sendData("01LOGIN~"+apiKey+"~"+uniqueId+"~"+playerName);
    }
}
