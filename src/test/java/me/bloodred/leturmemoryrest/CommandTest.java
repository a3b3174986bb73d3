/*
 * Drives the plug-in through typed command lines and its enable and disable cycle, and checks what
 * each sender receives and what config.yml holds on disk. Each test first calls start, which can
 * seed config.yml, then dispatches commands as the console or as an added player. BUNDLED is the
 * config.yml in the build output and is the expected file whenever defaults are written.
 */
package me.bloodred.leturmemoryrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Start, stop and the leturmemoryrest command as typed at the stand-in console
 */
class CommandTest extends HostTest {
    private static final Path BUNDLED = Path.of("target/classes/config.yml");

    @Test
    void startWritesConfigAndSchedulesTimersThatStopCancels() throws Exception {
        start(null);
        assertEquals(Files.readString(BUNDLED), Files.readString(configFile()));
        assertTrue(console().contains("JVM configuration is compatible with LetUrMemoryRest."));
        assertTrue(Files.exists(folder.resolve("plugins/bStats/config.yml")));
        // After one tick the start-up work is done and three tasks stay queued; disabling the
        // plug-in has to cancel every one.
        server.tick(1);
        assertEquals(3, server.getScheduler().getPendingTasks().size());
        server.getPluginManager().disablePlugins();
        assertEquals(List.of(), server.getScheduler().getPendingTasks());
    }

    @Test
    void noOrUnknownArgumentShowsUsage() throws Exception {
        start(null);
        assertTrue(run(server.getConsoleSender(), "leturmemoryrest").startsWith("Usage: /leturmemoryrest <reload|"));
        assertTrue(run(server.getConsoleSender(), "leturmemoryrest nope").startsWith("Usage: /leturmemoryrest <reload|"));
    }

    @Test
    void reloadAppliesEditsOnlyWithPermission() throws Exception {
        start(null);
        // Written after start, so the edit reaches the loaded settings only through reload: show
        // keeps reporting 600 until the console reloads.
        writeConfig("memory:\n  cleanup-interval: 700\n");
        // Added with no permissions, so its reload is refused and changes nothing.
        Player guest = server.addPlayer("guest", new Location(world, 0, 64, 0));
        assertEquals("You don't have permission to use this command.", run(guest, "leturmemoryrest reload"));
        assertTrue(run(server.getConsoleSender(), "leturmemoryrest show").contains("Cleanup Interval: 600 ticks"));
        assertEquals("Configuration reloaded.", run(server.getConsoleSender(), "leturmemoryrest reload"));
        assertTrue(run(server.getConsoleSender(), "leturmemoryrest show").contains("Cleanup Interval: 700 ticks"));
    }

    @Test
    void resetRestoresBundledConfig() throws Exception {
        start("memory:\n  cleanup-interval: 700\n");
        // Starting from an edited interval shows that reset both rewrites the file to match the
        // bundled copy exactly and reloads it, as show then reports 600.
        assertEquals("Configuration reset to default.", run(server.getConsoleSender(), "leturmemoryrest reset"));
        assertEquals(Files.readString(BUNDLED), Files.readString(configFile()));
        assertTrue(run(server.getConsoleSender(), "leturmemoryrest show").contains("Cleanup Interval: 600 ticks"));
    }

    @Test
    void statusSumsLoadedChunksOverWorlds() throws Exception {
        start(null);
        World nether = server.createWorld("nether");
        world.loadChunk(0, 0);
        nether.loadChunk(0, 0);
        nether.loadChunk(5, 5);
        String status = run(server.getConsoleSender(), "leturmemoryrest status");
        // One chunk in world plus two in nether sum to 3; the pattern accepts either decimal
        // separator for the percentage.
        assertTrue(status.matches("(?s)Current Status:\nRAM Usage: \\d+[.,]\\d\\d%\nLoaded Chunks: 3"), status);
    }

    @Test
    void freeSavesEveryWorldOnNextTick() throws Exception {
        // With the skip setting at 100 the timed cleanup stays idle, so every save counted below
        // comes from free.
        start("memory:\n  skip-when-ram-usage-is-in-percentage: 100\n");
        World nether = server.createWorld("nether");
        assertEquals("Aggressive cleanup performed.\nPerformed garbage collection and aggressive cleanup.",
                run(server.getConsoleSender(), "leturmemoryrest free"));
        // free only queues the saves: none happen while the command runs, and each of the two
        // worlds is saved once on the next tick.
        assertEquals(0, world.getSaves() + nether.getSaves());
        server.tick(1);
        assertEquals(2, world.getSaves() + nether.getSaves());
    }

    @Test
    void showPrintsLoadedSettings() throws Exception {
        start("redstone:\n  slowdown:\n    ticks: 7\nexplosions:\n  ignored-explosions: [CREEPER, TNT]\nlogs:\n  enabled: false\n");
        String show = run(server.getConsoleSender(), "leturmemoryrest show");
        assertTrue(show.contains("Slowdown Ticks: 7\n"), show);
        assertTrue(show.contains("Ignored Explosions: CREEPER, TNT\n"), show);
        assertTrue(show.contains("Logs Enabled: false\n"), show);
        // Not set in the snippet, so this checks that a missing key falls back to the bundled
        // default of 100.
        assertTrue(show.contains("Max Redstone Per Area: 100\n"), show);
    }

    @Test
    void tabCompletesFirstArgumentOnly() throws Exception {
        start(null);
        assertEquals(List.of("reload", "reset"), server.tabComplete(server.getConsoleSender(), "leturmemoryrest re"));
        // The trailing space makes an empty second word, and no suggestions are offered for it.
        assertEquals(List.of(), server.tabComplete(server.getConsoleSender(), "leturmemoryrest status "));
    }

    @Test
    void oldConfigIsUpgradedAndValidated() throws Exception {
        // An outdated file with invalid values. Missing keys such as explosions and
        // unload-delay-in-ticks are added and the stored 20 stays on disk. The loaded interval is
        // still raised to 100, and the warning threshold falls back to 80 because 95 is not below
        // the critical 90.
        start("memory:\n  cleanup-interval: 20\n  ram-warning-threshold: 95\n  ram-critical-threshold: 90\n");
        String saved = Files.readString(configFile());
        assertTrue(saved.contains("cleanup-interval: 20\n") && saved.contains("unload-delay-in-ticks: 6000"), saved);
        String log = String.join("\n", server.getLog());
        assertTrue(log.contains("Added new config option: explosions\n"), log);
        assertTrue(log.contains("Memory cleanup interval cannot be less than 100 ticks"), log);
        assertTrue(log.contains("RAM warning threshold must be lower than critical threshold"), log);
        String show = run(server.getConsoleSender(), "leturmemoryrest show");
        assertTrue(show.contains("Cleanup Interval: 100 ticks\n") && show.contains("RAM Warning Threshold: 80.0%\n"), show);
    }
}
