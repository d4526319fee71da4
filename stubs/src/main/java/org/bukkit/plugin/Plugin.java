package org.bukkit.plugin;

import java.util.logging.Logger;

/** Stand-in for Bukkit's Plugin, written from this project's and the stand-in server's callers. */
public interface Plugin {

    Logger getLogger();

    boolean isEnabled();
}
