/*
 * Builds the message sent when a player quits; handle() sends 02Quit~apiKey~uuid~name as one
 * datagram, laid out like the login message.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

public class Packet02Quit extends Packet {

    private String apiKey, uniqueId, playerName;

    public Packet02Quit(PacketClient packetClient, String apiKey, String uniqueId, String playerName) {
        super(packetClient);
        this.apiKey = apiKey;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
    }

    @Override
    public void handle() {
        sendData("02Quit~"+apiKey+"~"+uniqueId+"~"+playerName);
    }
}
