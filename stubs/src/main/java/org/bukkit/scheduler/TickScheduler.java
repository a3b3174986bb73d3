// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** The host's scheduler: a tick counter; tick() runs the due main-thread tasks on the calling thread and the async ones on workers, and returns when all have finished. */
public class TickScheduler implements BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler worker");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    /** A delay under 1 runs the task on the next tick. */
    @Override
    public BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period, boolean async) {
        BukkitTask scheduled = new BukkitTask(plugin, task, async, period, currentTick + Math.max(1, delay));
        tasks.add(scheduled);
        return scheduled;
    }

    public long getCurrentTick() { return currentTick; }

    /** The tasks that are scheduled and not cancelled. */
    public List<BukkitTask> getPendingTasks() {
        return tasks.stream().filter(task -> !task.isCancelled()).toList();
    }

    public void tick() {
        tick(true);
    }

    /** The console start does not wait for async tasks, as a server's main thread does not. */
    public synchronized void tick(boolean waitForAsync) {
        currentTick++;
        List<Future<?>> running = new ArrayList<>();
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                tasks.remove(task);
            } else if (task.nextTick <= currentTick) {
                if (task.period > 0) {
                    task.nextTick += task.period;
                } else {
                    tasks.remove(task);
                }
                if (task.async) {
                    running.add(workers.submit(() -> run(task)));
                } else {
                    run(task);
                }
            }
        }
        for (Future<?> future : waitForAsync ? running : List.<Future<?>>of()) {
            try {
                future.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (Throwable e) {
            task.owner.getLogger().log(Level.WARNING, "Task generated an exception", e);
        }
    }
}
