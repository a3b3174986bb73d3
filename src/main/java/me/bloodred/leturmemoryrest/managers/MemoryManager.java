/*
 * Watches JVM heap usage and asks the collector to run when usage crosses configured thresholds.
 * Construction checks the JVM arguments for flags that change explicit collection. startTasks then
 * schedules an asynchronous cleanup task and an asynchronous monitor, both tracked in tasks. Each
 * run reads usage through getRamUsagePercentage. When usage is critical and dynamic adjustment is
 * on, the monitor cancels both tasks, reloads config and starts them again.
 */
package me.bloodred.leturmemoryrest.managers;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;
import me.bloodred.leturmemoryrest.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;

public class MemoryManager {
    private final LetUrMemoryRest plugin;
    private final MemoryMXBean memoryMXBean;
    private final List<BukkitTask> tasks;

    public MemoryManager(LetUrMemoryRest plugin) {
        this.plugin = plugin;
        this.memoryMXBean = ManagementFactory.getMemoryMXBean();
        this.tasks = new ArrayList<>();
        // Runs as part of construction, so the compatibility messages print each time a manager is
        // built.
        validateJVMConfiguration();
    }

    public void startTasks() {
        // Cleanup runs first at tick 0 and then every configured interval, off the main thread.
        tasks.add(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::performMemoryCleanup, 0, plugin.getConfigManager().getMemoryCleanupInterval()));
        tasks.add(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::monitorServerPerformance, 1200, 1200)); // Check every minute
    }

    public void stopTasks() {
        // Clearing after cancelling keeps a later startTasks from adding new handles beside stale
        // ones.
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }

    public void validateJVMConfiguration() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        List<String> jvmArgs = runtimeMXBean.getInputArguments();
        
        boolean hasDisableExplicitGC = false;
        boolean hasConcurrentExplicitGC = false;
        
        for (String arg : jvmArgs) {
            // Matched by substring, so any argument containing the flag name counts; both checks
            // run on each argument, so one scan can set both.
            if (arg.contains("DisableExplicitGC")) {
                hasDisableExplicitGC = true;
            }
            if (arg.contains("ExplicitGCInvokesConcurrent")) {
                hasConcurrentExplicitGC = true;
            }
        }
        
        if (hasDisableExplicitGC) {
            MessageUtils.sendConsoleMessage("&c&l[CRITICAL WARNING] JVM flag -XX:+DisableExplicitGC detected!");
            MessageUtils.sendConsoleMessage("&c&l[CRITICAL WARNING] System.gc() calls will be ignored!");
            MessageUtils.sendConsoleMessage("&c&l[CRITICAL WARNING] LetUrMemoryRest plugin will NOT function properly!");
            MessageUtils.sendConsoleMessage("&e&l[SOLUTION] Remove -XX:+DisableExplicitGC from your JVM startup arguments.");
        }
        
        if (hasConcurrentExplicitGC) {
            MessageUtils.sendConsoleMessage("&e&l[WARNING] JVM flag -XX:+ExplicitGCInvokesConcurrent detected!");
            MessageUtils.sendConsoleMessage("&e&l[WARNING] System.gc() calls will be asynchronous and less predictable.");
            MessageUtils.sendConsoleMessage("&e&l[INFO] Plugin may still work but with reduced effectiveness.");
        }
        
        if (!hasDisableExplicitGC && !hasConcurrentExplicitGC) {
            MessageUtils.sendConsoleMessage("&a&l[INFO] JVM configuration is compatible with LetUrMemoryRest.");
        }
    }

    public void performMemoryCleanup() {
        double ramUsage = getRamUsagePercentage();

        // With, for example, skip 50, warning 70 and critical 90: usage 45 returns at once, 60
        // does nothing but still logs, 80 calls System.gc and 95 takes the aggressive path.
        if(ramUsage <= plugin.getConfigManager().getSkipWhenRamUsageIsInPercentage()) {
            return;
        }

        if(ramUsage > plugin.getConfigManager().getRamCriticalThreshold()) {
            MessageUtils.sendConsoleMessage("&cServer RAM usage is critical! Initiating aggressive cleanup.");
            performAggressiveCleanup();
        } else if(ramUsage > plugin.getConfigManager().getRamWarningThreshold()) {
            MessageUtils.sendConsoleMessage("&eServer RAM usage is high! Initiating standard cleanup.");
            System.gc();
        }

        if(plugin.getConfigManager().isLogsEnabled()) {
            MessageUtils.sendConsoleMessage("&aMemory cleanup performed.");
        }
    }

    public void performAggressiveCleanup() {
        System.gc();
        // Called from the asynchronous cleanup thread; only the world save below is handed to the
        // main thread.
        System.runFinalization();

        // World saving has to happen on the main thread
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getWorlds().forEach(World::save));

        if (plugin.getConfigManager().isLogsEnabled()) {
            MessageUtils.sendConsoleMessage("&6Aggressive cleanup performed.");
        }
    }

    public double getRamUsagePercentage() {
        MemoryUsage memoryUsage = memoryMXBean.getHeapMemoryUsage();
        // Used heap over max heap as a percent, e.g. 3 GiB of 4 GiB gives 75.0; the cast avoids
        // integer division.
        return (double) memoryUsage.getUsed() / memoryUsage.getMax() * 100;
    }

    private void monitorServerPerformance() {
        double ramUsage = getRamUsagePercentage();
        // Only the warning threshold gates the log line, and dynamic adjustment is tried only past
        // it.
        if(ramUsage > plugin.getConfigManager().getRamWarningThreshold()) {
            MessageUtils.sendConsoleMessage("&ePerformance warning - RAM Usage: " + String.format("%.2f%%", ramUsage));
            if(plugin.getConfigManager().isDynamicAdjustmentEnabled()) {
                adjustTaskIntervals(ramUsage);
            }
        }
    }

    private void adjustTaskIntervals(double ramUsage) {
        if(ramUsage > plugin.getConfigManager().getRamCriticalThreshold()) {
            // This runs inside the monitor task, so it cancels its own task along with cleanup,
            // reloads config and schedules fresh tasks; the new monitor waits another 1200 ticks
            // before its first check.
            stopTasks();
            plugin.getConfigManager().loadConfig();
            startTasks();
            MessageUtils.sendConsoleMessage("&6Adjusted task intervals for better performance.");
        }
    }
}
