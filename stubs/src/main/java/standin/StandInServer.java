package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server, not a Minecraft server: it does the host's part that the plug-in needs. It
 * loads the plug-in that plugin.yml on the class path names, runs 20 ticks a second on its main thread,
 * carries out the console's lines there and plays the players. Console lines: join NAME [op], move NAME,
 * quit NAME, as NAME COMMAND, reload, stop; any other line is a command run by the console, which is op.
 */
public class StandInServer implements Server, PluginManager {

    private static final long TICK_NANOS = 50_000_000L;

    /** The running server, which each new plug-in and timer is handed, as a real server's loader does. */
    public static volatile StandInServer current;

    /** plugin.yml, as read from the class path. */
    public final Map<String, Object> description;

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };
    private JavaPlugin plugin;
    private long ticks;

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private static final class Task {
        final BukkitRunnable runnable;
        final Plugin plugin;
        final long period;
        long next;

        Task(BukkitRunnable runnable, Plugin plugin, long period, long next) {
            this.runnable = runnable;
            this.plugin = plugin;
            this.period = period;
            this.next = next;
        }
    }

    public StandInServer() throws IOException {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        current = this;
        load();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = new StandInServer();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime() + TICK_NANOS; ; next += TICK_NANOS) {
            for (String line; (line = lines.poll()) != null; ) {
                if (!server.console(line)) {
                    System.exit(0);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }

    /** Creates the main: class of plugin.yml and enables it, as a server loads a plug-in. */
    private void load() {
        try {
            plugin = Class.forName((String) description.get("main")).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load " + description.get("main"), e);
        }
        plugin.getLogger().info("Enabling " + description.get("name") + " v" + description.get("version"));
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling", e);
        }
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /** Carries out one console line on the calling thread; false for "stop". */
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "move" -> move(words[1]);
                case "quit" -> quit(words[1]);
                case "as" -> command(online(words[1]), words[2]);
                case "reload" -> {
                    disablePlugin(plugin);
                    load();
                }
                case "stop" -> {
                    disablePlugin(plugin);
                    return false;
                }
                default -> command(console, line);
            }
        } catch (IndexOutOfBoundsException e) {
            System.out.println("Usage: join NAME [op] | move NAME | quit NAME | as NAME COMMAND | reload | stop | COMMAND");
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online.");
        }
        return player;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        players.put(name, player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void move(String name) {
        Player player = online(name);
        player.teleport(player.getLocation().add(1, 0, 0));
        callEvent(new PlayerMoveEvent(player));
    }

    public void quit(String name) {
        callEvent(new PlayerQuitEvent(online(name)));
        players.remove(name);
    }

    /** Runs a command line, with or without its leading "/", as sender; an exception is logged. */
    public void command(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + words[0] + "': " + description.get("name") + " is disabled.");
            return;
        }
        try {
            // The executor's result is dropped here; Bukkit instead sends the command's plugin.yml
            // usage to the sender when onCommand returns false.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
        }
    }

    /** One tick of the main thread: runs the timers that are due. */
    public void tick() {
        for (Task task : tasks) {
            if (task.runnable.isCancelled()) {
                tasks.remove(task);
            } else if (task.next <= ticks) {
                task.next = ticks + task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    task.plugin.getLogger().log(Level.WARNING, "A task generated an exception", e);
                }
            }
        }
        ticks++;
    }

    /** Runs runnable on the main thread after delay ticks, then every period ticks. */
    public void schedule(BukkitRunnable runnable, Plugin plugin, long delay, long period) {
        tasks.add(new Task(runnable, plugin, period, ticks + delay));
    }

    private void callEvent(PlayerEvent event) {
        // Handlers run in registration order, whereas Bukkit orders them by their EventPriority.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    handler.plugin().getLogger().log(Level.SEVERE,
                            "Could not pass event " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned; Bukkit also registers the
        // listener class's own non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Disables the plug-in (an exception of its onDisable is logged), then drops its listeners and timers. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + description.get("name") + " v" + description.get("version"));
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling", e);
            }
            handlers.removeIf(handler -> handler.plugin() == plugin);
            tasks.removeIf(task -> task.plugin == plugin);
        }
    }
}
