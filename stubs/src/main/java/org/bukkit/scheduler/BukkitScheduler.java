// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs plug-in tasks on the main thread or off it, after a delay in ticks and, for timers, every period. */
public interface BukkitScheduler {
    /** Stand-in: every method below comes here; a period of 0 or less runs the task once. */
    BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async);

    default BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    default BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    /**
     * Unlike Bukkit, where a negative period runs the task once, any period under 1 repeats every
     * tick.
     */
    default BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }
    default BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }

    default BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }
}
