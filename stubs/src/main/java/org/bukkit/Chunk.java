// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

import org.bukkit.block.Block;

/** A 16 by 16 column of a stand-in world, with its inhabited time and force-loaded flag. */
public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private volatile long inhabitedTime;
    private volatile boolean forceLoaded;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public long getInhabitedTime() { return inhabitedTime; }
    public void setInhabitedTime(long ticks) { inhabitedTime = ticks; }
    public boolean isForceLoaded() { return forceLoaded; }
    public void setForceLoaded(boolean forced) { forceLoaded = forced; }
    public boolean isLoaded() { return world.isChunkLoaded(x, z); }
    /**
     * Ignores save; Bukkit saves the chunk when it is true.
     */
    public boolean unload(boolean save) { return world.unloadChunk(this); }
    public Block getBlock(int x, int y, int z) { return world.getBlockAt((this.x << 4) + x, y, (this.z << 4) + z); }
}
