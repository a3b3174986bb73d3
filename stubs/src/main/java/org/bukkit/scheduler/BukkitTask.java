// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A scheduled task: when it runs next, how often, and on which side. */
public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final boolean async;
    final long period;
    volatile long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, boolean async, long period, long nextTick) {
        this.owner = owner;
        this.task = task;
        this.async = async;
        this.period = period;
        this.nextTick = nextTick;
    }

    public Plugin getOwner() { return owner; }
    public boolean isSync() { return !async; }
    public boolean isCancelled() { return cancelled; }
    /**
     * Unlike Bukkit's task, this one has no getTaskId(); it is stopped through cancel() on this
     * object.
     */
    public void cancel() { cancelled = true; }
}
