/*
 * Slows and caps redstone: it throttles how often each location's power may change, snaps
 * momentary components back after a delay, and limits how many components a chunk may hold. The
 * placement and break handlers keep an in-memory count per chunk key, and the placement limit
 * applies whether or not slower redstone is on. The redstone handler cuts power in over-limit
 * chunks and otherwise throttles by wall-clock time. Each accepted change ends in
 * updateConnectedRedstone, a breadth-first pass that force-updates connected components.
 */
package me.bloodred.leturmemoryrest.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;
import me.bloodred.leturmemoryrest.utils.MessageUtils;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class RedstoneManager implements Listener {
    private final LetUrMemoryRest plugin;
    /**
     * Last accepted change time in ms and the power set at that change, keyed by location. Entries
     * are only added or overwritten, never removed.
     */
    private final Map<Location, Long> lastRedstoneChange;
    /**
     * Power accepted at each location, handed back during throttling in place of the requested
     * current.
     */
    private final Map<Location, Integer> lastRedstonePower;
    /**
     * Snapshot of a resetting component's block data, taken out by the runnable that restores it.
     */
    private final Map<Location, BlockData> originalBlockData;
    private final Set<Location> visitedBlocks;
    /**
     * Keys are "world:chunkX:chunkZ", one count per chunk of each world. Counts live only in
     * memory.
     */
    private final Map<String, Integer> redstoneCountPerChunk;

    public RedstoneManager(LetUrMemoryRest plugin) {
        this.plugin = plugin;
        this.lastRedstoneChange = new HashMap<>();
        this.lastRedstonePower = new HashMap<>();
        this.originalBlockData = new HashMap<>();
        this.visitedBlocks = new HashSet<>();
        this.redstoneCountPerChunk = new HashMap<>();
    }

    /**
     * Only logs a warning when slower redstone is enabled; the text carries ANSI colour codes,
     * which show as colour only on consoles that honour them.
     */
    public void checkUp() {
        if(plugin.getConfigManager().isSlowerRedstone()) {
            final String warningMessage = "\n\033[41;37m|       Redstone Slowdown is a experimental and under development feature.       |\033[0m" +
                    "\n\033[41;37m|          It has a lot of bugs and may affect the vanilla experience.           |\033[0m" +
                    "\n\033[41;37m|Please use at your own risk. We do not recommend using it in production for now.|\033[0m\n";
            plugin.getLogger().warning(warningMessage);
        }
    }

    @EventHandler
    public void onBlockRedstoneEvent(BlockRedstoneEvent event) {
        if (!plugin.getConfigManager().isSlowerRedstone()) return;

        Block block = event.getBlock();
        Location location = block.getLocation();
        String chunkKey = getChunkKey(location);

        int maxRedstone = plugin.getConfigManager().getMaxRedstonePerArea();
        // Uses >, while placement allows up to the max, so with a max of 64 a chunk holding 64
        // keeps its power and only 65 or more cut it; -1 disables the check.
        if (maxRedstone > -1 && redstoneCountPerChunk.getOrDefault(chunkKey, 0) > maxRedstone) {
            event.setNewCurrent(0);
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastChangeTime = lastRedstoneChange.getOrDefault(location, 0L);
        int slowdownTicks = plugin.getConfigManager().getSlowdownTicks();

        // One tick is 50 ms
        if (currentTime - lastChangeTime < slowdownTicks * 50) {
            event.setNewCurrent(lastRedstonePower.getOrDefault(location, event.getOldCurrent()));
            return;
        }

        lastRedstoneChange.put(location, currentTime);
        lastRedstonePower.put(location, event.getNewCurrent());

        // Momentary parts such as buttons and plates are snapshotted now and restored
        // slowdownTicks later with physics off, then forced and propagated. If a second snapshot
        // overwrites the first before the earlier task runs, that task restores the newer one and
        // the later task finds nothing.
        if (isComponentThatResets(block)) {
            originalBlockData.put(location, block.getBlockData().clone());
            new BukkitRunnable() {
                @Override
                public void run() {
                    BlockData originalData = originalBlockData.remove(location);
                    if (originalData != null) {
                        block.setBlockData(originalData, false);
                        block.getState().update(true, false);
                        updateConnectedRedstone(block);
                    }
                }
            }.runTaskLater(plugin, slowdownTicks);
        } else {
            updateConnectedRedstone(block);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        if (!isRedstoneComponent(block)) return;

        Location location = block.getLocation();
        String chunkKey = getChunkKey(location);
        
        // When enabled, every redstone placement rescans the whole chunk column and replaces the
        // tracked count with the scanned total, less the block being placed, which the scan already
        // finds and the +1 below counts.
        if(plugin.getConfigManager().shouldCheckRedstoneOnStart()) {
            // Scan cost grows with world height: 16 by 16 columns over, say, -64 to 320 means
            // 98,304 block reads per placement.
            int existingCount = countRedstoneInChunk(block.getChunk());
            redstoneCountPerChunk.put(chunkKey, existingCount - 1);
        }
        
        if (canPlaceRedstone(chunkKey)) {
            redstoneCountPerChunk.put(chunkKey, redstoneCountPerChunk.getOrDefault(chunkKey, 0) + 1);
        } else {
            event.setCancelled(true);
            MessageUtils.sendMessage(event.getPlayer(), "&cRedstone component limit reached in this area.");
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!isRedstoneComponent(block)) return;

        Location location = block.getLocation();
        String chunkKey = getChunkKey(location);
        // Floored at 0, so a break in a chunk with no tracked count leaves 0 rather than a
        // negative value.
        redstoneCountPerChunk.put(chunkKey, Math.max(0, redstoneCountPerChunk.getOrDefault(chunkKey, 0) - 1));
    }

    private boolean canPlaceRedstone(String chunkKey) {
        int maxRedstone = plugin.getConfigManager().getMaxRedstonePerArea();
        // Any value of -1 or lower means unlimited; otherwise placement is allowed while the count
        // is below the max, so the count can reach the max exactly.
        return maxRedstone <= -1 || redstoneCountPerChunk.getOrDefault(chunkKey, 0) < maxRedstone;
    }

    private String getChunkKey(Location location) {
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;
        // E.g. block (-17, 64, 33) in world "world" gives "world:-2:2"; the world name keeps
        // chunks with the same coordinates in different worlds apart.
        return location.getWorld().getName() + ":" + chunkX + ":" + chunkZ;
    }

    private boolean isComponentThatResets(Block block) {
        // Sculk sensors and lightning rods reset here but are absent from isRedstoneComponent, so
        // they never count toward the chunk limit.
        return switch (block.getType()) {
            case STONE_BUTTON, OAK_BUTTON, SPRUCE_BUTTON, BIRCH_BUTTON, JUNGLE_BUTTON,
                    ACACIA_BUTTON, DARK_OAK_BUTTON, CRIMSON_BUTTON, WARPED_BUTTON, POLISHED_BLACKSTONE_BUTTON,
                    STONE_PRESSURE_PLATE, OAK_PRESSURE_PLATE, SPRUCE_PRESSURE_PLATE, BIRCH_PRESSURE_PLATE,
                    JUNGLE_PRESSURE_PLATE, ACACIA_PRESSURE_PLATE, DARK_OAK_PRESSURE_PLATE, CRIMSON_PRESSURE_PLATE,
                    WARPED_PRESSURE_PLATE, POLISHED_BLACKSTONE_PRESSURE_PLATE, SCULK_SENSOR, LIGHTNING_ROD -> true;
            default -> false;
        };
    }

    private boolean isRedstoneComponent(Block block) {
        return switch (block.getType()) {
            case STONE_BUTTON, OAK_BUTTON, SPRUCE_BUTTON, BIRCH_BUTTON, JUNGLE_BUTTON,
                    ACACIA_BUTTON, DARK_OAK_BUTTON, CRIMSON_BUTTON, WARPED_BUTTON, POLISHED_BLACKSTONE_BUTTON,
                    STONE_PRESSURE_PLATE, OAK_PRESSURE_PLATE, SPRUCE_PRESSURE_PLATE, BIRCH_PRESSURE_PLATE,
                    JUNGLE_PRESSURE_PLATE, ACACIA_PRESSURE_PLATE, DARK_OAK_PRESSURE_PLATE, CRIMSON_PRESSURE_PLATE,
                    WARPED_PRESSURE_PLATE, POLISHED_BLACKSTONE_PRESSURE_PLATE, REDSTONE_WIRE, REDSTONE_TORCH,
                    REDSTONE_BLOCK, REPEATER, COMPARATOR, LEVER, PISTON, STICKY_PISTON, OBSERVER, DAYLIGHT_DETECTOR -> true;
            default -> false;
        };
    }

    private int countRedstoneInChunk(Chunk chunk) {
        int count = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = chunk.getWorld().getMinHeight(); y < chunk.getWorld().getMaxHeight(); y++) {
                    Block block = chunk.getBlock(x, y, z);
                    if (isRedstoneComponent(block)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private void updateConnectedRedstone(Block block) {
        Queue<Block> queue = new LinkedList<>();
        Set<Block> visited = new HashSet<>();

        // The start block is marked visited so it is never queued again and still gets the final
        // forced update.
        queue.add(block);
        visited.add(block);

        // Breadth-first walk over the connected redstone network
        while (!queue.isEmpty()) {
            Block current = queue.poll();

            // The six faces only: blocks on a diagonal or further off are not connected.
            for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN}) {
                Block relative = current.getRelative(face);
                
                // Other redstone components are queued too, so the walk crosses repeaters, torches
                // and the like; any other block ends that branch.
                if (relative.getType() == Material.REDSTONE_WIRE && !visited.contains(relative)) {
                    // Reached wires are rewritten with physics off, keeping their power and
                    // connections; the loop below then forces a state update on every visited block.
                    BlockData wireData = relative.getBlockData();
                    relative.setType(Material.REDSTONE_WIRE, false);
                    relative.setBlockData(wireData, false);
                    queue.add(relative);
                    visited.add(relative);
                } else if (isRedstoneComponent(relative) && !visited.contains(relative)) {
                    queue.add(relative);
                    visited.add(relative);
                }
            }
        }
        
        for (Block visitedBlock : visited) {
            // update(true, false) forces the stored state onto the block and applies no physics to
            // neighbours.
            visitedBlock.getState().update(true, false);
        }
    }
}
