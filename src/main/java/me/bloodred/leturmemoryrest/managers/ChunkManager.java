/*
 * Unloads loaded chunks that are neither force-loaded nor active on a fixed interval, and logs
 * chunk loads when detailed logging is on. startTasks schedules the sweep only if chunk unloading
 * is enabled and keeps its handle in tasks, so stopTasks can cancel it. Each sweep walks every
 * world's loaded chunks on the main thread and asks isChunkActive, which in turn checks players
 * through isPlayerInChunk.
 */
package me.bloodred.leturmemoryrest.managers;

import java.util.ArrayList;
import java.util.List;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;
import me.bloodred.leturmemoryrest.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.scheduler.BukkitTask;

public class ChunkManager implements Listener {
    private final LetUrMemoryRest plugin;
    private final List<BukkitTask> tasks;

    public ChunkManager(LetUrMemoryRest plugin) {
        this.plugin = plugin;
        this.tasks = new ArrayList<>();
    }

    public void startTasks() {
        if(plugin.getConfigManager().isUnloadInactiveChunks()) {
            // The same configured value is both the initial delay and the period, so the first
            // sweep waits one full interval.
            tasks.add(Bukkit.getScheduler().runTaskTimer(plugin, this::unloadInactiveChunks, plugin.getConfigManager().getChunkUnloadDelayInTicks(), plugin.getConfigManager().getChunkUnloadDelayInTicks()));
        }
    }

    public void stopTasks() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }

    private void unloadInactiveChunks() {
        for(World world : Bukkit.getWorlds()) {
            for(Chunk chunk : world.getLoadedChunks()) {
                if(!chunk.isForceLoaded() && !isChunkActive(chunk)) {
                    // Passing true saves the chunk before it is unloaded.
                    chunk.unload(true);
                    if (plugin.getConfigManager().isLogsEnabled() && plugin.getConfigManager().isMoreDetailedLogs()) {
                        MessageUtils.sendConsoleMessage("&bUnloaded inactive chunk at " + chunk.getX() + ", " + chunk.getZ() + " in " + world.getName());
                    }
                }
            }
        }
    }

    private boolean isChunkActive(Chunk chunk) {
        // A chunk counts as active when its inhabited time exceeds the configured value or any
        // player of its world stands in it; the inhabited-time test runs first and short-circuits
        // the player scan.
        return chunk.getInhabitedTime() > plugin.getConfigManager().getChunkUnloadFrequency() ||
                chunk.getWorld().getPlayers().stream()
                        .anyMatch(p -> isPlayerInChunk(p, chunk));
    }

    private boolean isPlayerInChunk(Player player, Chunk chunk) {
        Location loc = player.getLocation();
        // Shifting right by 4 divides by 16 and rounds toward negative infinity, e.g. block x -17
        // gives chunk -2 and x 15 gives chunk 0.
        int chunkX = loc.getBlockX() >> 4;
        int chunkZ = loc.getBlockZ() >> 4;
        return chunk.getX() == chunkX && chunk.getZ() == chunkZ;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Unlike the unload message, this one needs only detailed logs, not the general logs
        // switch.
        if(plugin.getConfigManager().isMoreDetailedLogs()) {
            MessageUtils.sendConsoleMessage("&7Chunk loaded at " + event.getChunk().getX() + ", " + event.getChunk().getZ());
        }
    }
}
