package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the MineTimeFlies relay (relay.example, UDP port 3000), not the real service: it keeps its
 * records in memory while it runs and answers each packet of the plug-in (ID~apiKey~uuid~name, AFK with
 * ~true or ~false) to the sender's address and port, as PacketClient reads replies (type~handle~payload).
 * Usage: standin.Relay KEY... (the API keys that it accepts).
 */
public class Relay {

    private final Set<String> keys;
    private final Map<String, String> online = new HashMap<>();
    private final Map<String, Long> trackedSince = new HashMap<>();
    private final Map<String, Long> afkSince = new HashMap<>();
    private final Map<String, Long> afkMillis = new HashMap<>();

    private Relay(Set<String> keys) {
        this.keys = keys;
    }

    public static void main(String[] args) throws IOException {
        Relay relay = new Relay(Set.of(args));
        try (DatagramSocket socket = new DatagramSocket(3000)) {
            System.out.println("Relay on UDP port 3000; API keys accepted: " + relay.keys);
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                System.out.println("got  " + text);
                String reply = relay.answer(text.split("~"), System.currentTimeMillis());
                if (reply != null) {
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    System.out.println("sent " + reply);
                }
            }
        }
    }

    /** The reply to one packet, or null when none is due. */
    private String answer(String[] fields, long now) {
        if (fields.length < 4) {
            return null;
        }
        String type = fields[0].replaceFirst("^\\d+", "").toUpperCase();
        String uuid = fields[2];
        String name = fields[3];
        if (!keys.contains(fields[1])) {
            String error = "Unknown API key '" + fields[1] + "' for " + name + ".";
            return switch (type) {
                case "START", "AFK" -> type + "~PLAYER_ERROR~" + uuid + "~&c" + error;
                default -> type + "~CONSOLE_ERROR~" + error;
            };
        }
        switch (type) {
            case "LOGIN" -> online.put(uuid, name);
            case "QUIT" -> online.remove(uuid);
            case "START" -> {
                return trackedSince.putIfAbsent(uuid, now) == null
                        ? "START~PLAYER_SUCCESS~" + uuid + "~&aYour time is now tracked, " + name + "."
                        : "START~PLAYER_ERROR~" + uuid + "~&cYour time is already tracked.";
            }
            case "AFK" -> {
                if (Boolean.parseBoolean(fields[4])) {
                    afkSince.put(uuid, now);
                    return "AFK~PLAYER_SUCCESS~" + uuid + "~&7You are now AFK.";
                }
                Long since = afkSince.remove(uuid);
                afkMillis.merge(uuid, since == null ? 0 : now - since, Long::sum);
                return "AFK~PLAYER_SUCCESS~" + uuid + "~&7You are no longer AFK.";
            }
            case "REVIEW" -> {
                Long since = trackedSince.get(uuid);
                if (since == null) {
                    return "REVIEW~PLAYER_ERROR~" + uuid + "~&cType /mtf start first.";
                }
                long afk = afkMillis.getOrDefault(uuid, 0L) + now - afkSince.getOrDefault(uuid, now);
                return "REVIEW~PLAYER_SUCCESS~" + uuid + "~[\"&7Time tracked: &a" + duration(now - since)
                        + "\",\"&7Time AFK: &a" + duration(afk) + "\",\"&7Players online: &a" + online.size() + "\"]";
            }
            default -> System.out.println("unknown packet type " + fields[0]);
        }
        return null;
    }

    private static String duration(long millis) {
        return millis / 60_000 + "m " + millis / 1000 % 60 + "s";
    }
}
