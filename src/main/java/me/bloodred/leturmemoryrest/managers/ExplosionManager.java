/*
 * Tames explosions from entities and blocks by capping how many blocks they destroy, scaling or
 * clearing their drops, and optionally replacing the instant blast with a timed, block-by-block
 * removal. Both handlers run at HIGH priority. Each skips the event when optimization is off, when
 * the type name is ignored, or when the result is KEEP or TRIGGER_BLOCK. Otherwise it passes the
 * event's own block list to processExplosion, which edits that list in place and sets yield or
 * cancellation on whichever event type it was given.
 */
package me.bloodred.leturmemoryrest.managers;

import java.util.List;
import java.util.Random;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;

import org.bukkit.ExplosionResult;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class ExplosionManager implements Listener {
    private final LetUrMemoryRest plugin;
    private final Random random = new Random();

    public ExplosionManager(LetUrMemoryRest plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityExplode(EntityExplodeEvent event) {
        if(!plugin.getConfigManager().isExplosionOptimizationEnabled()) return;

        String entityType = event.getEntityType().name();
        // The entity type's enum name, such as CREEPER, is compared as written against the ignored
        // list.
        if(plugin.getConfigManager().getIgnoredExplosions().contains(entityType)) {
            return;
        }

        if(event.getExplosionResult() == ExplosionResult.KEEP || event.getExplosionResult() == ExplosionResult.TRIGGER_BLOCK) {
            return;
        }

        processExplosion(event.blockList(), event.getLocation(), event);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBlockExplode(BlockExplodeEvent event) {
        if(!plugin.getConfigManager().isExplosionOptimizationEnabled()) return;

        String blockType = event.getBlock().getType().name();
        // Here the exploding block's material name is checked instead, so one ignored list covers
        // both entity types and block materials.
        if(plugin.getConfigManager().getIgnoredExplosions().contains(blockType)) {
            return;
        }

        if(event.getExplosionResult() == ExplosionResult.KEEP || event.getExplosionResult() == ExplosionResult.TRIGGER_BLOCK) {
            return;
        }

        processExplosion(event.blockList(), event.getBlock().getLocation(), event);
    }

    /**
     * event is typed Object so both event classes share one path; an object of any other type gets
     * the truncation only.
     */
    private void processExplosion(List<Block> blocks, Location explosionLocation, Object event) {
        if (plugin.getConfigManager().getExplosionLimitBlocks() >= 0 && blocks.size() > plugin.getConfigManager().getExplosionLimitBlocks()) {
            // Clearing the sublist view truncates the event's list itself: with a limit of 50 and
            // 120 blocks, entries 50 to 119 are removed and those blocks survive. A limit of 0
            // empties the list, and a negative limit turns capping off.
            blocks.subList(plugin.getConfigManager().getExplosionLimitBlocks(), blocks.size()).clear();
        }

        boolean clearDrops = plugin.getConfigManager().isExplosionClearDrops();
        int dropChance = plugin.getConfigManager().getExplosionDropChance();
        if(clearDrops) {
            if(event instanceof EntityExplodeEvent) ((EntityExplodeEvent) event).setYield(0);
            else if(event instanceof BlockExplodeEvent) ((BlockExplodeEvent) event).setYield(0);
        } else if (dropChance < 100) {
            // Turns an integer percent into a 0..1 yield, e.g. 30 becomes 0.3f; a chance of 100 or
            // more keeps the event's own yield.
            float yieldValue = dropChance / 100f;
            if(event instanceof EntityExplodeEvent) ((EntityExplodeEvent) event).setYield(yieldValue);
            else if(event instanceof BlockExplodeEvent) ((BlockExplodeEvent) event).setYield(yieldValue);
        }

        int slowdownTicks = plugin.getConfigManager().getExplosionSlowdownTicks();
        if (slowdownTicks > 0) {
            // Cancelling stops the server from destroying the blocks itself; the blast sound is
            // played by hand and the runnable below removes the blocks still in the truncated
            // list.
            if(event instanceof EntityExplodeEvent) ((EntityExplodeEvent) event).setCancelled(true);
            else if(event instanceof BlockExplodeEvent) ((BlockExplodeEvent) event).setCancelled(true);

            explosionLocation.getWorld().playSound(explosionLocation, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);

            // Break the affected blocks one at a time instead of all at once
            new BukkitRunnable() {
                // Index into blocks, advanced once per run; the task cancels itself once the index
                // passes the last block.
                int currentBlock = 0;

                @Override
                public void run() {
                    if (currentBlock >= blocks.size()) {
                        cancel();
                        return;
                    }

                    Block block = blocks.get(currentBlock);
                    if (!clearDrops) {
                        // nextInt(100) yields 0 to 99, so a drop chance of 30 breaks about 30 in
                        // 100 blocks with drops and turns the rest to air; at 100 every block
                        // drops.
                        if (random.nextInt(100) < dropChance) {
                            block.breakNaturally();
                        } else {
                            block.setType(Material.AIR);
                        }
                    } else {
                        block.setType(Material.AIR);
                    }
                    currentBlock++;
                }
            }.runTaskTimer(plugin, 0, slowdownTicks);
        }
    }
}
