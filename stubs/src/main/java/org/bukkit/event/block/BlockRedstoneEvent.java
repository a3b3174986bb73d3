// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** Called when a block's redstone current changes; the host applies the new current after it. */
public class BlockRedstoneEvent extends Event {
    private final Block block;
    private final int oldCurrent;
    private int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        this.block = block;
        this.oldCurrent = oldCurrent;
        this.newCurrent = newCurrent;
    }

    public Block getBlock() { return block; }
    public int getOldCurrent() { return oldCurrent; }
    public int getNewCurrent() { return newCurrent; }
    public void setNewCurrent(int newCurrent) { this.newCurrent = newCurrent; }
}
