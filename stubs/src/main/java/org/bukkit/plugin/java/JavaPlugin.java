package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Stand-in for Bukkit's JavaPlugin, written from this project's callers. As a server's plug-in loader does,
 * the running stand-in server is at hand before any field of the subclass is set, so that a field
 * initialiser can already call getServer(); name and commands come from plugin.yml.
 */
public abstract class JavaPlugin implements Plugin {

    private final StandInServer server = StandInServer.current;
    private final String name = (String) server.description.get("name");
    private final File dataFolder = new File("plugins", name);
    private final File configFile = new File(dataFolder, "config.yml");
    private final Logger logger = Logger.getLogger(name);
    private final List<PluginCommand> commands = new ArrayList<>();
    private FileConfiguration config;
    private volatile boolean enabled;

    @SuppressWarnings("unchecked")
    protected JavaPlugin() {
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) server.description.get("commands");
        declared.forEach((command, properties) ->
                commands.add(new PluginCommand(command, (List<String>) properties.getOrDefault("aliases", List.of()))));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Called by the server: enabled is true from just before onEnable until just before onDisable. */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** The command of plugin.yml with this name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return commands.stream().filter(command -> command.matches(name)).findFirst().orElse(null);
    }

    /** config.yml in the data folder, falling back to the jar's config.yml for a missing key. */
    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                config = new FileConfiguration(configFile, getClass().getResourceAsStream("/config.yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** Copies the jar's config.yml into the data folder when the file is missing. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
            }
        }
    }
}
