package org.bukkit.command;

import java.util.List;

/** Stand-in for Bukkit's Command, written from this project's callers: a name and its aliases. */
public abstract class Command {

    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    /** True when label is this command's name or one of its aliases, in any case. */
    public boolean matches(String label) {
        return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }
}
