/*
 * Tests the update notice against a versions.json in the test folder: start points the checker
 * there through its system property, and versions writes the file. The start-up check runs as a
 * scheduled task, so each test ticks once before reading the console. The update command replies
 * at once and reports after the next tick.
 */
package me.bloodred.leturmemoryrest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The update check at start and on leturmemoryrest update, against a local version list
 */
class UpdateCheckerTest extends HostTest {
    /**
     * Takes number and type pairs, newest first, and writes them as the JSON array the checker
     * reads.
     */
    private void versions(String... numberAndType) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < numberAndType.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{\"version_number\":\"").append(numberAndType[i])
                    .append("\",\"version_type\":\"").append(numberAndType[i + 1]).append("\"}");
        }
        Files.writeString(folder.resolve("versions.json"), json.append("]").toString());
    }

    @Test
    void updateCommandAnnouncesNewerRelease() throws Exception {
        start(null);
        String current = plugin.getDescription().getVersion();
        // One extra number part makes current.1 newer than current.
        versions(current + ".1", "release", current, "release");
        assertEquals("Checking for updates...", run(server.getConsoleSender(), "leturmemoryrest update").split("\n")[0]);
        server.tick(1);
        assertTrue(console().contains("A new version of LetUrMemoryRest is available: " + current + ".1 (running " + current + ")."), console());
    }

    @Test
    void betaIsSkippedOnlyWhileIgnored() throws Exception {
        start(null);
        String current = plugin.getDescription().getVersion();
        // The default config ignores beta and alpha, so the release equal to current is the one
        // compared; once beta counts, 99.0 comes first and is newer.
        versions("99.0", "beta", "98.0", "alpha", current, "release");
        server.tick(1);
        assertTrue(console().contains("LetUrMemoryRest is up to date (" + current + ")."), console());

        start("updates:\n  ignore-beta: false\n");
        versions("99.0", "beta", current, "release");
        server.tick(1);
        assertTrue(console().contains("available: 99.0"), console());
    }

    @Test
    void disabledChecksNothing() throws Exception {
        start("updates:\n  enabled: false\n");
        // Invalid JSON would log a warning if any check ran, so the absence of one proves that
        // neither start nor the command fetched.
        Files.writeString(folder.resolve("versions.json"), "not json");
        server.tick(1);
        run(server.getConsoleSender(), "leturmemoryrest update");
        server.tick(1);
        assertFalse(console().contains("up to date") || String.join("\n", server.getLog()).contains("Could not check"));
    }

    @Test
    void unreadableAnswerLogsOneWarning() throws Exception {
        start(null);
        Files.writeString(folder.resolve("versions.json"), "not json");
        server.tick(1);
        assertEquals(1, server.getLog().stream().filter(line -> line.startsWith("[WARNING] [LetUrMemoryRest] Could not check for updates")).count());
        assertFalse(console().contains("up to date"));
    }
}
