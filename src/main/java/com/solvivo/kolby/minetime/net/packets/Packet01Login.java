/*
 * Builds the login message from the API key, the player's UUID and the player's name, and sends it
 * as one colon-joined datagram through the shared client.
 */
package com.solvivo.kolby.minetime.net.packets;

import com.solvivo.kolby.minetime.net.PacketClient;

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

    /*
     * Packet Structure:
     * [Packet ID]:[API-Key]:[Unique ID]:[Player Name]
     */

    @Override
    public void handle() {
        // With key k, id u and name Steve this sends "01LOGIN:k:u:Steve"; a colon inside any field
        // adds an extra field.
        sendData("01LOGIN:" + apiKey + ":" + uniqueId + ":" + playerName);
    }
}
