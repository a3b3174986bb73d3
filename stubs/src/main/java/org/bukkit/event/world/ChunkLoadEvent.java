// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

/** Called when a world loads a chunk. */
public class ChunkLoadEvent extends Event {
    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }
}
