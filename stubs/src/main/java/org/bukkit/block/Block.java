// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A view of one position in a world; equal by world and position. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public Material getType() { return getBlockData().getMaterial(); }
    public void setType(Material type) { setType(type, true); }
    public void setType(Material type, boolean applyPhysics) { setBlockData(new BlockData(type, 0), applyPhysics); }
    public BlockData getBlockData() { return world.getBlockData(x, y, z); }
    /**
     * The applyPhysics flag is ignored, so no neighbouring block is updated, whereas Bukkit
     * applies physics when it is true.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) { world.setBlockData(x, y, z, data); }
    public int getBlockPower() { return getBlockData().getPower(); }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public BlockState getState() { return new BlockState(this, getBlockData()); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }

    /** Breaks the block as a tool would; the world records the drop. */
    public boolean breakNaturally() {
        // Only the block's own material is recorded as the drop, where Bukkit drops the items its
        // loot rules and tool give.
        Material type = getType();
        if (type == Material.AIR) {
            return false;
        }
        world.getDrops().add(type);
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block block && world == block.world && x == block.x && y == block.y && z == block.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getType() + "}";
    }
}
