/*
 * Matches a type name against the constants ignoring letter case; a name that matches none, or
 * null, gives UNKNOWN.
 */
package com.solvivo.kolby.minetimeflies.net.packets;

public enum PacketType {

    UNKNOWN, LOGIN, QUIT, AFK, START, REVIEW;

    public static PacketType getByName(String name) {
        for (PacketType packetType : values()) {
            if (packetType.name().equalsIgnoreCase(name)) {
                return packetType;
            }
        }
        return UNKNOWN;
    }

}
