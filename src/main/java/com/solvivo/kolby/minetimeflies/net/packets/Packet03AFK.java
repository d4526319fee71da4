/*
 * Reports a change in a player's AFK state; handle() appends the flag after the key, UUID and
 * name. For example, a player moving again gives 03AFK~key~uuid~name~false.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

import com.solvivo.kolby.minetimeflies.net.PacketClient;

public class Packet03AFK extends Packet {

    private String apiKey, uniqueId, playerName;
    private boolean afk;

    public Packet03AFK(PacketClient packetClient, String apiKey, String uniqueId, String playerName, boolean afk) {
        super(packetClient);
        this.apiKey = apiKey;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
        this.afk = afk;
    }

    @Override
    public void handle() {
        sendData("03AFK~"+apiKey+"~"+uniqueId+"~"+playerName+"~"+afk);
    }
}
