/*
 * Checks a published version list for a release newer than the running plug-in and prints the
 * result on the console. checkUpdate returns at once when update checks are disabled, and
 * otherwise runs check on a scheduler thread or inline. check reads a JSON array, keeps the first
 * entry whose type config does not ignore, and lets isNewer compare it with the running version
 * number by number. Any failure while connecting, parsing or reading fields becomes one logged
 * warning and no console message.
 */
package me.bloodred.leturmemoryrest.utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;

import org.bukkit.Bukkit;

/**
 * Compares the running version with the newest published one
 */
public class UpdateChecker {
    private static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/leturmemoryrest/version";
    private final LetUrMemoryRest plugin;

    public UpdateChecker(LetUrMemoryRest plugin) {
        this.plugin = plugin;
    }

    /**
     * Does nothing while updates.enabled is false. With async the request runs as an async task.
     */
    public void checkUpdate(boolean async) {
        if (!plugin.getConfigManager().isUpdateCheckerEnabled()) {
            return;
        }
        if (async) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, this::check);
        } else {
            check();
        }
    }

    private void check() {
        String current = plugin.getDescription().getVersion();
        try {
            // The version list is newest first; alpha and beta entries are skipped as configured.
            URLConnection connection = new URL(System.getProperty("leturmemoryrest.update-url", DEFAULT_URL)).openConnection();
            // Both limits are five seconds and bound how long a blocked endpoint can hold the
            // thread, which is the caller's own when async is false.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "LetUrMemoryRest/" + current);
            // Stays null when the array is empty or every entry is skipped, and that case reports
            // up to date.
            String latest = null;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                    JsonObject version = element.getAsJsonObject();
                    String type = version.get("version_type").getAsString();
                    if ((type.equals("alpha") && plugin.getConfigManager().isIgnoreAlpha())
                            || (type.equals("beta") && plugin.getConfigManager().isIgnoreBeta())) {
                        continue;
                    }
                    latest = version.get("version_number").getAsString();
                    break;
                }
            }
            if (latest != null && isNewer(latest, current)) {
                MessageUtils.sendConsoleMessage("&eA new version of LetUrMemoryRest is available: " + latest + " (running " + current + ").");
            } else {
                MessageUtils.sendConsoleMessage("&aLetUrMemoryRest is up to date (" + current + ").");
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
        }
    }

    /**
     * Compares number by number, so 4.10 is newer than 4.9; a missing number counts as 0.
     */
    private static boolean isNewer(String latest, String current) {
        long[] latestNumbers = numbers(latest);
        long[] currentNumbers = numbers(current);
        for (int i = 0; i < Math.max(latestNumbers.length, currentNumbers.length); i++) {
            // The shorter list is padded with zeros, so 4.1 against 4.1.0 gives differences 0, 0,
            // 0 and returns false.
            long difference = (i < latestNumbers.length ? latestNumbers[i] : 0) - (i < currentNumbers.length ? currentNumbers[i] : 0);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static long[] numbers(String version) {
        // Splits on runs of non-digits and drops empty pieces, so v4.2-beta3 gives [4, 2, 3]; a
        // digit run too large for a long throws, and check's catch logs it.
        return Arrays.stream(version.split("\\D+")).filter(part -> !part.isEmpty()).mapToLong(Long::parseLong).toArray();
    }
}
