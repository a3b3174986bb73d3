/*
 * Tests the plug-in's timed memory and chunk work and its redstone and explosion listeners. Each
 * test starts the plug-in with a small config snippet, advances the scheduler and fires block,
 * current and explosion events through the host. World save counters show when a cleanup has
 * really saved. A second start inside one test builds a new server and world, so later assertions
 * see only the newly configured plug-in.
 */
package me.bloodred.leturmemoryrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.junit.jupiter.api.Test;

/**
 * The memory and chunk timers and the redstone and explosion listeners, as onEnable joins them
 */
class ManagersTest extends HostTest {
    /**
     * Compares whole messages after removing colour codes, so a longer message that merely
     * contains the line is not counted.
     */
    private long count(String line) {
        return server.getConsoleSender().getMessages().stream().filter(message -> text(List.of(message)).equals(line)).count();
    }

    @Test
    void memoryCleanupRunsAtOnceThenEveryInterval() throws Exception {
        // Thresholds above 100 percent keep the high-usage branch out. With interval 100 the first
        // cleanup runs on the first tick and the next one 100 ticks later, so tick 100 shows one
        // run and tick 101 shows two.
        start("memory:\n  cleanup-interval: 100\n  ram-warning-threshold: 150\n  ram-critical-threshold: 200\n");
        server.tick(100);
        assertEquals(1, count("Memory cleanup performed."));
        server.tick(1);
        assertEquals(2, count("Memory cleanup performed."));
        assertEquals(0, count("Server RAM usage is high! Initiating standard cleanup."));
    }

    @Test
    void memoryThresholdsChooseTheBranch() throws Exception {
        start("memory:\n  skip-when-ram-usage-is-in-percentage: 100\n");
        server.tick(1);
        assertFalse(console().contains("Memory cleanup performed."));

        // A warning threshold of -1 is always exceeded. At the default 600-tick interval, cleanups
        // run on ticks 1 and 601, so 1200 ticks give two standard cleanups; neither saves a world
        // or retunes the timers.
        start("memory:\n  ram-warning-threshold: -1\n  ram-critical-threshold: 200\n");
        server.tick(1200);
        assertEquals(2, count("Server RAM usage is high! Initiating standard cleanup."));
        assertEquals(0, world.getSaves());
        assertTrue(console().contains("Performance warning - RAM Usage: "));
        assertFalse(console().contains("Adjusted task intervals"));

        // A critical threshold of -1 forces the aggressive branch; its three lines follow the
        // first console message, and its world save is queued for the following tick.
        start("memory:\n  ram-critical-threshold: -1\n");
        server.tick(1);
        assertEquals("Server RAM usage is critical! Initiating aggressive cleanup.\nAggressive cleanup performed.\nMemory cleanup performed.",
                text(server.getConsoleSender().getMessages().subList(1, 4)));
        assertEquals(0, world.getSaves());
        server.tick(1);
        assertEquals(1, world.getSaves());
    }

    @Test
    void monitorRestartsTimersWithReloadedConfigWhenCritical() throws Exception {
        start("memory:\n  cleanup-interval: 1000\n  ram-critical-threshold: -1\n");
        // Edited on disk after start. A 1000-tick interval alone would give two cleanups in 1401
        // ticks, so four shows that the critical monitor reloaded the file once and restarted the
        // timers.
        Files.writeString(configFile(), Files.readString(configFile()).replace("cleanup-interval: 1000", "cleanup-interval: 200"));
        server.tick(1401);
        assertEquals(1, count("Adjusted task intervals for better performance."));
        assertEquals(4, count("Memory cleanup performed."));
    }

    @Test
    void idleChunksAreUnloaded() throws Exception {
        start("chunk:\n  unload-delay-in-ticks: 100\nlogs:\n  more-detailed: true\nmemory:\n  skip-when-ram-usage-is-in-percentage: 100\n");
        world.loadChunk(0, 0);
        assertTrue(console().contains("Chunk loaded at 0, 0"));
        // getChunkAt loads each chunk, so with 0,0 and the player's 4,-1 five are loaded; block x
        // 69 lies in chunk 4 and z -1 in chunk -1.
        world.getChunkAt(1, 0).setForceLoaded(true);
        // Inhabited time 1201 keeps chunk 2,0, while exactly 1200 lets 3,0 unload; the forced
        // chunk 1,0 stays with inhabited time 0.
        world.getChunkAt(2, 0).setInhabitedTime(1201);
        world.getChunkAt(3, 0).setInhabitedTime(1200);
        server.addPlayer("steve", new Location(world, 4 * 16 + 5, 64, -1));
        world.loadChunk(4, -1);
        server.tick(99);
        assertEquals(5, world.getLoadedChunks().length);
        // Nothing unloads before the 100-tick delay is reached.
        server.tick(1);
        assertFalse(world.isChunkLoaded(0, 0) || world.isChunkLoaded(3, 0));
        assertTrue(world.isChunkLoaded(1, 0) && world.isChunkLoaded(2, 0) && world.isChunkLoaded(4, -1));
        assertTrue(console().contains("Unloaded inactive chunk at 3, 0 in world"));
    }

    @Test
    void redstoneLimitAllowsMaxPerChunk() throws Exception {
        // The limit counts per chunk. Three wires fill chunk 0,0, so a lever at x 3, z 15 is
        // refused and removed even at y -60. A lever at x 16 falls in chunk 1,0 and passes, and
        // stone is not counted.
        start("redstone:\n  max-per-area: 3\n");
        Player player = server.addPlayer("steve", new Location(world, 0, 64, 0));
        for (int x = 0; x < 3; x++) {
            assertTrue(server.placeBlock(player, world.getBlockAt(x, 64, 0), Material.REDSTONE_WIRE));
        }
        assertFalse(server.placeBlock(player, world.getBlockAt(3, -60, 15), Material.LEVER));
        assertEquals(Material.AIR, world.getBlockAt(3, -60, 15).getType());
        assertEquals("Redstone component limit reached in this area.", text(player.getMessages()));
        assertTrue(server.placeBlock(player, world.getBlockAt(16, 64, 0), Material.LEVER));
        assertTrue(server.placeBlock(player, world.getBlockAt(3, 64, 0), Material.STONE));
    }

    @Test
    void redstoneCountFollowsBreaksAndMinusOneIsUnlimited() throws Exception {
        // With check-chunk-on-start off, only placements are counted. A break frees one slot, and
        // the same coordinates in a new nether world start from zero.
        start("redstone:\n  max-per-area: 2\n  check-chunk-on-start: false\n");
        Player player = server.addPlayer("steve", new Location(world, 0, 64, 0));
        assertTrue(server.placeBlock(player, world.getBlockAt(0, 64, 0), Material.REPEATER));
        assertTrue(server.placeBlock(player, world.getBlockAt(1, 64, 0), Material.REPEATER));
        assertFalse(server.placeBlock(player, world.getBlockAt(2, 64, 0), Material.REPEATER));
        assertTrue(server.breakBlock(player, world.getBlockAt(0, 64, 0)));
        assertTrue(server.placeBlock(player, world.getBlockAt(2, 64, 0), Material.REPEATER));
        assertTrue(server.placeBlock(player, server.createWorld("world_nether").getBlockAt(0, 64, 0), Material.REPEATER));

        // With -1 no limit applies, so all four pistons in one chunk pass.
        start("redstone:\n  max-per-area: -1\n");
        for (int x = 0; x < 4; x++) {
            assertTrue(server.placeBlock(player, world.getBlockAt(x, 64, 0), Material.PISTON));
        }
    }

    @Test
    void redstoneSlowdownHoldsChangesAndResetsButtons() throws Exception {
        // With slowdown on, the wire's first change passes, the second change with no tick in
        // between keeps the old 15, and the neighbouring wire's power 9 is untouched.
        start("redstone:\n  max-per-area: 1\n  slowdown:\n    enabled: true\n");
        assertTrue(String.join("\n", server.getLog()).contains("Redstone Slowdown is a experimental"));
        Block wire = world.getBlockAt(0, 64, 0);
        wire.setType(Material.REDSTONE_WIRE);
        world.getBlockAt(1, 64, 0).setBlockData(new BlockData(Material.REDSTONE_WIRE, 9), false);
        assertEquals(15, server.changeCurrent(wire, 15));
        assertEquals(9, world.getBlockAt(1, 64, 0).getBlockPower());
        assertEquals(15, server.changeCurrent(wire, 3));

        Block button = world.getBlockAt(40, 64, 40);
        button.setType(Material.STONE_BUTTON);
        assertEquals(15, server.changeCurrent(button, 15));
        // A button pressed to 15 is reset to 0 exactly 20 ticks later.
        server.tick(19);
        assertEquals(15, button.getBlockPower());
        server.tick(1);
        assertEquals(0, button.getBlockPower());

        Block lever = world.getBlockAt(80, 64, 0);
        Player player = server.addPlayer("steve", new Location(world, 0, 64, 0));
        assertTrue(server.placeBlock(player, lever, Material.LEVER));
        assertEquals(15, server.changeCurrent(lever, 15));
        // These two levers are set directly, so only the one at x 80 went through placement.
        // Blocks x 80 to 83 all lie in chunk 5,0, where the limit of 1 refuses the fourth lever,
        // and the lever's next change then comes back as 0.
        world.getBlockAt(81, 64, 0).setType(Material.LEVER);
        world.getBlockAt(82, 64, 0).setType(Material.LEVER);
        assertFalse(server.placeBlock(player, world.getBlockAt(83, 64, 0), Material.LEVER));
        assertEquals(0, server.changeCurrent(lever, 15));
    }

    /**
     * Places stone on x 0 to count-1 at y 64, z 10 and returns those blocks in order, restoring
     * any that were broken earlier in the test.
     */
    private List<Block> stones(int count) {
        List<Block> blocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            blocks.add(world.getBlockAt(i, 64, 10));
            blocks.get(i).setType(Material.STONE);
        }
        return blocks;
    }

    @Test
    void explosionsAreTrimmedAndDropsCleared() throws Exception {
        start("explosions:\n  limit-blocks: 2\n  ignored-explosions: [WITHER]\n");
        // limit-blocks 2 keeps the first two of five blocks, so x 0 and 1 become air and x 2 stays
        // stone. The default clear-drops sets yield 0, so nothing drops.
        EntityExplodeEvent event = server.explodeEntity(EntityType.CREEPER, new Location(world, 0, 64, 10), stones(5), ExplosionResult.DESTROY);
        assertEquals(2, event.blockList().size());
        assertEquals(0f, event.getYield());
        assertEquals(List.of(Material.AIR, Material.AIR, Material.STONE), List.of(world.getBlockAt(0, 64, 10).getType(),
                world.getBlockAt(1, 64, 10).getType(), world.getBlockAt(2, 64, 10).getType()));
        assertEquals(List.of(), world.getDrops());

        // Even for TNT, KEEP and TRIGGER_BLOCK explosions keep all five blocks in the list.
        for (ExplosionResult result : List.of(ExplosionResult.KEEP, ExplosionResult.TRIGGER_BLOCK)) {
            assertEquals(5, server.explodeEntity(EntityType.TNT, new Location(world, 0, 64, 10), stones(5), result).blockList().size());
        }
        // WITHER is ignored, so neither the limit nor the yield change applies.
        event = server.explodeEntity(EntityType.WITHER, new Location(world, 0, 64, 10), stones(5), ExplosionResult.DESTROY);
        assertEquals(5, event.blockList().size());
        assertEquals(1f, event.getYield());
    }

    @Test
    void blockExplosionYieldFollowsDropChance() throws Exception {
        // drop-chance 40 becomes a yield of 0.4, and limit-blocks -1 keeps all 60 blocks.
        start("explosions:\n  limit-blocks: -1\n  clear-drops: false\n  drop-chance: 40\n");
        BlockExplodeEvent event = server.explodeBlock(world.getBlockAt(0, 64, 0), stones(60), ExplosionResult.DESTROY_WITH_DECAY);
        assertEquals(60, event.blockList().size());
        assertEquals(0.4f, event.getYield());
    }

    @Test
    void slowedExplosionBreaksOneBlockEveryInterval() throws Exception {
        start("explosions:\n  slowdown-ticks: 2\n  clear-drops: false\n  drop-chance: 100\n");
        // The original event is cancelled but keeps yield 1 and plays the explosion sound. Blocks
        // then break one every 2 ticks starting on the next tick, that is on ticks 1, 3 and 5, and
        // with drop-chance 100 each one drops stone.
        EntityExplodeEvent event = server.explodeEntity(EntityType.TNT, new Location(world, 0, 64, 10), stones(3), ExplosionResult.DESTROY);
        assertTrue(event.isCancelled());
        assertEquals(1f, event.getYield());
        assertEquals(List.of(Sound.ENTITY_GENERIC_EXPLODE), world.getSounds());
        assertEquals(Material.STONE, world.getBlockAt(0, 64, 10).getType());
        server.tick(1);
        assertEquals(List.of(Material.AIR, Material.STONE), List.of(world.getBlockAt(0, 64, 10).getType(), world.getBlockAt(1, 64, 10).getType()));
        server.tick(4);
        assertEquals(List.of(Material.STONE, Material.STONE, Material.STONE), world.getDrops());
    }
}
