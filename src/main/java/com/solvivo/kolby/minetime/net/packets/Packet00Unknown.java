/*
 * Handles a reply of unrecognised type by printing a stack trace marked as unknown; nothing is
 * sent back.
 */
package com.solvivo.kolby.minetime.net.packets;

import com.solvivo.kolby.minetime.net.PacketClient;

public class Packet00Unknown extends Packet {

    String message;

    public Packet00Unknown(PacketClient packetClient) {
        super(packetClient);
    }

    @Override
    public void handle() {
        try {
            // The exception is thrown and caught only to put a stack trace in the log.
            throw new Exception("Unkown packet!");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
