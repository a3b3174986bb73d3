// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

/** A snapshot of a block that can be written back. */
public class BlockState {
    private final Block block;
    private final BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    /** Writes the snapshot back; without force only while the block's type is unchanged. */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != data.getMaterial()) {
            return false;
        }
        block.setBlockData(data, applyPhysics);
        return true;
    }
}
