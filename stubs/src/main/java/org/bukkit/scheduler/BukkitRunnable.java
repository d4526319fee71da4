package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

import standin.StandInServer;

/**
 * Stand-in for Bukkit's BukkitRunnable, written from this project's callers: an asynchronous task runs on a
 * thread of its own; a timer runs on the stand-in server's main thread, counted in ticks (20 a second).
 */
public abstract class BukkitRunnable implements Runnable {

    private volatile boolean cancelled;

    public void runTaskAsynchronously(Plugin plugin) {
        new Thread(this, "async task").start();
    }

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        StandInServer.current.schedule(this, plugin, delay, period);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
