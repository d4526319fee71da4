/*
 * Outcome codes carried in the second field of inbound packets. getByName matches names
 * case-insensitively and maps null or unrecognised text to UNKNOWN instead of throwing.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

public enum PacketHandle {

    UNKNOWN, PLAYER_ERROR, PLAYER_SUCCESS, CONSOLE_ERROR, CONSOLE_SUCCESS;

    public static PacketHandle getByName(String name) {
        for (PacketHandle packetHandle : values()) {
            if (packetHandle.name().equalsIgnoreCase(name)) {
                return packetHandle;
            }
        }
        return UNKNOWN;
    }

}
