// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Called when a block explodes; the host breaks the block list after it unless cancelled. */
public class BlockExplodeEvent extends Event implements Cancellable {
    private final Block block;
    private final List<Block> blocks;
    private final ExplosionResult result;
    private float yield;
    private boolean cancelled;

    public BlockExplodeEvent(Block block, List<Block> blocks, float yield, ExplosionResult result) {
        this.block = block;
        this.blocks = blocks;
        this.yield = yield;
        this.result = result;
    }

    public Block getBlock() { return block; }
    public List<Block> blockList() { return blocks; }
    public ExplosionResult getExplosionResult() { return result; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
