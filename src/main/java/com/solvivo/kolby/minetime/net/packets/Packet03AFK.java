/*
 * Sends a player's AFK message by joining the API key, UUID and name with colons behind the
 * "03AFK" identifier.
 */
package com.solvivo.kolby.minetime.net.packets;

import com.solvivo.kolby.minetime.net.PacketClient;

public class Packet03AFK extends Packet {

    private String apiKey;
    private String uniqueId;
    private String playerName;

    public Packet03AFK(PacketClient packetClient, String apiKey, String uniqueId, String playerName) {
        super(packetClient);

        this.apiKey = apiKey;
        this.uniqueId = uniqueId;
        this.playerName = playerName;
    }

    /*
     * Packet Structure:
     * [Packet ID]:[API-Key]:[Unique ID]:[Player Name]
     */

    @Override
    public void handle() {
        // With key k, id u and name Steve this sends "03AFK:k:u:Steve" in one datagram.
        sendData("03AFK:" + apiKey + ":" + uniqueId + ":" + playerName);
    }
}
