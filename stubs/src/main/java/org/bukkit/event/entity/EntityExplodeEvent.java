// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Called when an entity explodes; the host breaks the block list after it unless cancelled. */
public class EntityExplodeEvent extends Event implements Cancellable {
    /**
     * Only the exploding entity's type is kept; Bukkit's event carries the entity itself through
     * getEntity.
     */
    private final EntityType entityType;
    private final Location location;
    private final List<Block> blocks;
    private final ExplosionResult result;
    private float yield;
    private boolean cancelled;

    public EntityExplodeEvent(EntityType entityType, Location location, List<Block> blocks, float yield, ExplosionResult result) {
        this.entityType = entityType;
        this.location = location;
        this.blocks = blocks;
        this.yield = yield;
        this.result = result;
    }

    public EntityType getEntityType() { return entityType; }
    public Location getLocation() { return location; }
    public List<Block> blockList() { return blocks; }
    public ExplosionResult getExplosionResult() { return result; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
