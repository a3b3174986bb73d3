// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;

/** A stand-in world: block data by position (AIR where none is set), loaded chunks, and a record of saves, sounds and drops. */
public class World {
    private record Position(int x, int y, int z) {
    }

    private static final BlockData AIR = new BlockData(Material.AIR, 0);

    private final String name;
    private final Map<Position, BlockData> blocks = new ConcurrentHashMap<>();
    private final Map<Position, Chunk> chunks = new ConcurrentHashMap<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final List<Material> drops = new CopyOnWriteArrayList<>();
    private volatile int saves;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    /**
     * Fixed here; in Bukkit the height range depends on the world.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    /**
     * Only counts the call, unlike Bukkit, which writes the world to disk.
     */
    public void save() { saves++; }
    public int getSaves() { return saves; }
    public void playSound(Location location, Sound sound, float volume, float pitch) { sounds.add(sound); }
    public List<Sound> getSounds() { return sounds; }
    public List<Material> getDrops() { return drops; }

    public List<Player> getPlayers() {
        return Bukkit.getServer().getOnlinePlayers().stream()
                .filter(player -> player.getLocation().getWorld() == this).collect(Collectors.toList());
    }

    /** Loads the chunk if it is not loaded, firing ChunkLoadEvent. */
    public Chunk getChunkAt(int x, int z) {
        Position key = new Position(x, 0, z);
        Chunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new Chunk(this, x, z);
            chunks.put(key, chunk);
            Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(chunk));
        }
        return chunk;
    }

    public boolean loadChunk(int x, int z) {
        getChunkAt(x, z);
        return true;
    }

    public boolean isChunkLoaded(int x, int z) { return chunks.containsKey(new Position(x, 0, z)); }
    boolean unloadChunk(Chunk chunk) { return chunks.remove(new Position(chunk.getX(), 0, chunk.getZ())) != null; }

    /** Host side of Block: the data stored at a position; BlockData never changes, so it is shared. */
    public BlockData getBlockData(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), AIR);
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(new Position(x, y, z), data);
    }
}
