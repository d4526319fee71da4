package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's PluginCommand, written from this project's callers: a command of plugin.yml and its executor. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases) {
        super(name, aliases);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
