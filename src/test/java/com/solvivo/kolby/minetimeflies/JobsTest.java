package com.solvivo.kolby.minetimeflies;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.StandInServer;

/** Each job of the plug-in as the stand-in server loads it, with a socket on 127.0.0.1:3000 as the relay. */
@Timeout(30)
class JobsTest {

    /**
     * Relative to the working directory, as the plug-in's data folder is, so both name the same
     * file.
     */
    private static final Path CONFIG = Path.of("plugins/MineTimeFlies/config.yml");
    /**
     * Logger.getLogger returns one instance per name while it is strongly held, so this static
     * field keeps the handler on the logger the plug-in logs through.
     */
    private static final Logger LOG = Logger.getLogger("MineTimeFlies");

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Autoflush, so each println reaches the buffer at once for awaitOutput, which polls it while
     * the plug-in writes.
     */
    private final PrintStream capture = new PrintStream(output, true, UTF_8);
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;
    /**
     * Writes each record as its level and raw message, so a WARNING record with message x shows as
     * "WARNING x".
     */
    private final Handler log = new Handler() {
        @Override
        public void publish(LogRecord record) {
            capture.println(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private DatagramSocket relay;
    /**
     * The address of the plug-in's socket, taken from the last received datagram; reply sends
     * there, so it needs a receive first.
     */
    private SocketAddress client;
    private StandInServer server;

    @BeforeEach
    void start() throws IOException {
        // Without this, a config left by an earlier test would be loaded and the default-config
        // check would not hold.
        Files.deleteIfExists(CONFIG);
        // Bound before the server is built so datagrams sent from the start have a receiver; the
        // two-second timeout turns a missing datagram into a failure well inside the 30-second
        // limit.
        relay = new DatagramSocket(new InetSocketAddress("127.0.0.1", 3000));
        relay.setSoTimeout(2000);
        System.setOut(capture);
        System.setErr(capture);
        LOG.addHandler(log);
        // Building the server loads and enables the plug-in, so everything above must already be
        // in place.
        server = new StandInServer();
    }

    @AfterEach
    void stop() {
        // Stopped before the handler and streams are restored, so output from disabling is still
        // captured.
        server.console("stop");
        relay.close();
        LOG.removeHandler(log);
        System.setOut(stdout);
        System.setErr(stderr);
    }

    private String received() throws IOException {
        // A datagram longer than 512 bytes is cut to the buffer's size.
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        relay.receive(packet);
        client = packet.getSocketAddress();
        return new String(packet.getData(), 0, packet.getLength(), UTF_8);
    }

    private void assertNothingReceived() throws IOException {
        // A receive that times out after 300 ms counts as nothing sent; the normal two seconds is
        // restored afterwards.
        relay.setSoTimeout(300);
        assertThrows(SocketTimeoutException.class, this::received);
        relay.setSoTimeout(2000);
    }

    private void reply(DatagramSocket from, String text) throws IOException {
        byte[] data = text.getBytes(UTF_8);
        from.send(new DatagramPacket(data, data.length, client));
    }

    private void awaitOutput(String text) throws InterruptedException {
        // Polls up to 40 times at 50 ms, about two seconds; the buffer holds all output since
        // setup, so text printed earlier in the test also matches.
        for (int i = 0; i < 40 && !output.toString(UTF_8).contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(output.toString(UTF_8).contains(text), () -> "no '" + text + "' in:\n" + output);
    }

    /** The player joins; returns its UUID once the relay has its LOGIN. */
    private String join(String name) throws IOException {
        String uuid = server.join(name, false).getUniqueId().toString();
        // Expected form: a two-digit number with the type, then the API key (empty while the
        // config holds ''), the UUID and the name, joined by ~.
        assertEquals("01LOGIN~~" + uuid + "~" + name, received());
        return uuid;
    }

    @Test
    void enableWritesDefaultConfigAndRegistersTheCommand() throws Exception {
        // Enabling must have written the default config: a single, empty api-key.
        assertEquals("api-key: ''", Files.readString(CONFIG).trim());
        // StandInServer strips the leading slash, so this runs the command minetimeflies.
        server.console("/minetimeflies");
        awaitOutput("=== \u00a7cMineTimeFlies");
    }

    @Test
    void reloadLogsOnlinePlayersInAgain() throws Exception {
        String uuid = join("alice");
        // Reload disables and enables again, so alice is expected to get a Quit (mixed case in the
        // expected text) and then a fresh LOGIN while she stays online.
        server.console("reload");
        assertEquals("02Quit~~" + uuid + "~alice", received());
        assertEquals("01LOGIN~~" + uuid + "~alice", received());
    }

    @Test
    void joinSendsLogin() throws Exception {
        join("alice");
    }

    @Test
    void quitSendsQuit() throws Exception {
        String uuid = join("alice");
        server.console("quit alice");
        assertEquals("02Quit~~" + uuid + "~alice", received());
    }

    @Test
    void aMinuteStillIsAfkUntilAMove() throws Exception {
        String uuid = join("alice");
        // Read from the plug-in directly so the test can age a player's activity without waiting a
        // minute.
        Map<UUID, Long> lastActivity = ((Main) server.getPlugin()).lastActivity;
        // This tick runs with the server's counter at 0; the loop below covers 1 to 40, the next
        // loop 41 to 59, and the tick at 174 is tick 60, where the AFK datagram is expected, so
        // the test expects a check every 20 ticks.
        server.tick();
        lastActivity.put(UUID.fromString(uuid), System.currentTimeMillis() - 60_000);
        // The move must refresh the minute-old activity, so ticks 20 and 40 send nothing.
        server.console("move alice");
        for (int tick = 1; tick <= 40; tick++) {
            server.tick();
        }
        assertNothingReceived();
        lastActivity.put(UUID.fromString(uuid), System.currentTimeMillis() - 60_000);
        for (int tick = 1; tick < 20; tick++) {
            server.tick();
        }
        assertNothingReceived();
        server.tick();
        assertEquals("03AFK~~" + uuid + "~alice~true", received());
        server.console("move alice");
        // Moving again sends AFK false at once, without waiting for a tick.
        assertEquals("03AFK~~" + uuid + "~alice~false", received());
    }

    @Test
    void apikeyIsStoredAndUsed() throws Exception {
        server.console("mtf apikey KEY");
        awaitOutput("API key stored successfully.");
        // bob's LOGIN is read and dropped.
        server.join("bob", false);
        received();
        // bob is not op, so this key must not reach the config, as the next line checks.
        server.console("as bob mtf apikey BAD");
        assertEquals("api-key: KEY", Files.readString(CONFIG).trim());
        String uuid = server.join("alice", false).getUniqueId().toString();
        // A player joining after the change carries KEY in the key field.
        assertEquals("01LOGIN~KEY~" + uuid + "~alice", received());
    }

    @Test
    void startSendsStart() throws Exception {
        String uuid = join("alice");
        // The as line runs the command with that player as sender.
        server.console("as alice mtf start");
        assertEquals("04START~~" + uuid + "~alice", received());
    }

    @Test
    void reviewSendsReview() throws Exception {
        String uuid = join("alice");
        server.console("as alice mtf review");
        assertEquals("05REVIEW~~" + uuid + "~alice", received());
    }

    @Test
    void helpShowsApikeyToTheConsole() throws Exception {
        // The console is op, so its help is expected to include the apikey line.
        server.console("mtf");
        awaitOutput("/mtf apikey [apikey]");
    }

    @Test
    void relayRepliesReachThePlayerOrTheLog() throws Exception {
        String uuid = join("alice");
        // Each pair is a reply the relay sends and the line it must produce: PLAYER_ replies reach
        // the player with that UUID, printed after [alice] with & codes turned into section signs,
        // and CONSOLE_ERROR replies reach the log at WARNING.
        String[][] replies = {
            {"START~PLAYER_SUCCESS~" + uuid + "~&astarted", "[alice] \u00a7astarted"},
            {"START~PLAYER_ERROR~" + uuid + "~&ctracked already", "[alice] \u00a7ctracked already"},
            {"AFK~PLAYER_SUCCESS~" + uuid + "~&7away", "[alice] \u00a77away"},
            {"AFK~PLAYER_ERROR~" + uuid + "~&cbad key", "[alice] \u00a7cbad key"},
            {"REVIEW~PLAYER_SUCCESS~" + uuid + "~[\"&7one\",\"&7two\"]", "[alice] \u00a77one"},
            {"REVIEW~PLAYER_ERROR~" + uuid + "~&cstart first", "[alice] \u00a7cstart first"},
            {"LOGIN~CONSOLE_ERROR~login refused", "WARNING login refused"},
            {"QUIT~CONSOLE_ERROR~quit refused", "WARNING quit refused"},
            {"REVIEW~CONSOLE_ERROR~review refused", "WARNING review refused"},
        };
        for (String[] reply : replies) {
            reply(relay, reply[0]);
            awaitOutput(reply[1]);
        }
        // The REVIEW success payload is a list; its second element arrives as a message of its
        // own.
        awaitOutput("[alice] \u00a77two");
    }

    @Test
    void stopQuitsOnlinePlayersAndClosesTheClient() throws Exception {
        String uuid = join("alice");
        // Kept before stop so its client can still be inspected after the plug-in is disabled.
        Main main = (Main) server.getPlugin();
        server.console("stop");
        // Stopping must quit alice before the client's socket is closed and its task cancelled.
        assertEquals("02Quit~~" + uuid + "~alice", received());
        assertTrue(main.getPacketClient().getSocket().isClosed());
        assertTrue(main.getPacketClient().isCancelled());
    }

    // The error paths that the jobs rest on.

    @Test
    void unresolvableRelayDisablesThePlugin() throws Exception {
        // A hosts file naming only localhost, so any other host name fails to resolve in the child
        // JVM that reads it.
        Path hosts = Files.writeString(Files.createTempFile("hosts", ""), "127.0.0.1 localhost\n");
        // StandInServer's own main in a separate JVM, with the same class path and stderr merged
        // into stdout.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djdk.net.hosts.file=" + hosts, "-cp", System.getProperty("java.class.path"),
                StandInServer.class.getName()).redirectErrorStream(true).start();
        // Closing stdin ends the console reader, which then queues stop, so the child exits and
        // readAllBytes returns.
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertTrue(out.contains("PacketClient setup failed! Disabling.") && out.contains("Disabling MineTimeFlies"), out);
    }

    @Test
    void apikeyWithoutKeyShowsUsageAndKeepsTheConfig() throws Exception {
        server.console("mtf apikey");
        awaitOutput("Correct usage: \u00a7a/minetimeflies apikey [apikey]");
        assertEquals("api-key: ''", Files.readString(CONFIG).trim());
    }

    @Test
    void startAndReviewFromTheConsoleAreRefused() throws Exception {
        server.console("mtf start");
        server.console("mtf review");
        // split with limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces; two
        // refusals give 3, hence the minus one.
        assertEquals(2, output.toString(UTF_8).split("You must be a player to execute this command.", -1).length - 1);
        // Neither refused command may reach the relay.
        assertNothingReceived();
    }

    @Test
    void helpForAPlayerWhoIsNotOpHasNoApikeyLine() throws Exception {
        join("bob");
        // bob is not op and the subcommand is unknown, so help is shown; the whole buffer must
        // then lack apikey.
        server.console("as bob mtf nothing");
        awaitOutput("[bob] \u00a77/mtf review");
        assertFalse(output.toString(UTF_8).contains("apikey"));
    }

    @Test
    void unknownAndMalformedRepliesDoNotStopTheLoop() throws Exception {
        String uuid = join("alice");
        // An unknown type and a reply whose UUID does not parse come first; the valid reply after
        // them still arriving shows the receive loop outlives both.
        reply(relay, "NOTHING~x");
        reply(relay, "START~PLAYER_SUCCESS~not-a-uuid~x");
        reply(relay, "START~PLAYER_SUCCESS~" + uuid + "~&aafter");
        awaitOutput("Unknown packet!");
        awaitOutput("Malformed packet received: ");
        awaitOutput("[alice] \u00a7aafter");
    }

    @Test
    void repliesFromAnotherAddressAreIgnored() throws Exception {
        String uuid = join("alice");
        try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            reply(other, "START~PLAYER_SUCCESS~" + uuid + "~spoofed");
        }
        reply(relay, "START~PLAYER_SUCCESS~" + uuid + "~real");
        // The spoofed reply was sent first; only the one from the relay's address may reach alice.
        awaitOutput("[alice] real");
        assertFalse(output.toString(UTF_8).contains("spoofed"));
    }
}
