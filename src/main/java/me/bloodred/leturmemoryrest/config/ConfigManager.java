/*
 * Loads config.yml into typed fields that the rest of the plugin reads through getters. loadConfig
 * writes the bundled default if the file is missing, parses it, merges in keys present in the
 * bundled default but absent on disk and saves the result, then reads each value with a fallback
 * and finally clamps invalid ones. The constructor runs loadConfig once and the reload and reset
 * commands call it again, so the getters return a snapshot from the last load.
 */
package me.bloodred.leturmemoryrest.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages all plugin configuration settings
 */
public class ConfigManager {
    private final LetUrMemoryRest plugin;
    /**
     * The parsed file; replaced on every load and written back by saveConfig.
     */
    private FileConfiguration config;
    /**
     * Fixed at construction to config.yml in the plugin data folder; loading and saving both use
     * it.
     */
    private File configFile;

    // Configuration values
    private int memoryCleanupInterval;
    private boolean logsEnabled;
    private boolean moreDetailedLogs;
    private double skipWhenRamUsageIsInPercentage;
    private int maxRedstonePerArea;
    private boolean slowerRedstone;
    private double ramWarningThreshold;
    private double ramCriticalThreshold;
    private boolean unloadInactiveChunks;
    private int chunkUnloadDelayInTicks;
    private boolean dynamicAdjustmentEnabled;
    private int aggressiveCleanupThreshold;
    private int chunkUnloadFrequency;
    private boolean updateCheckerEnabled;
    private boolean ignoreAlpha;
    private boolean ignoreBeta;
    private boolean checkRedstoneOnStart;
    private int slowdownTicks;
    private boolean explosionsEnabled;
    private int explosionLimitBlocks;
    private int explosionSlowdownTicks;
    private boolean explosionClearDrops;
    private int explosionDropChance;
    private List<String> ignoredExplosions;
    private boolean msptManagerEnabled;
    private int globalEntityLimit;
    private int spawnCooldownMs;
    private double spawnReductionChance;
    private boolean adaptiveModeEnabled;
    private double msptThreshold;
    private int monitorIntervalTicks;
    private boolean forceUseLumr;
    private boolean verboseLoggingEnabled;
    private List<String> worldBlacklist;
    private List<String> bannedEntityTypes;

    public ConfigManager(LetUrMemoryRest plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        // Loads immediately so the getters hold real values as soon as the manager exists.
        loadConfig();
    }

    /**
     * Loads all configuration values from the config file
     * Also validates and updates values from older config versions
     */
    public void loadConfig() {
        if (!configFile.exists()) {
            // replace is false and the exists check guards the call, so a file the user already
            // has is never overwritten here.
            plugin.saveResource("config.yml", false);
        }

        plugin.reloadConfig();
        // The values below are read from this separately parsed object, which is also what
        // saveConfig writes back.
        config = YamlConfiguration.loadConfiguration(configFile);

        // Load all values
        autoUpdateConfig();
        // Missing keys are merged from the bundled default before these reads, so each fallback
        // applies only when a key is absent from both files.
        memoryCleanupInterval = config.getInt("memory.cleanup-interval", 600);
        logsEnabled = config.getBoolean("logs.enabled", true);
        moreDetailedLogs = config.getBoolean("logs.more-detailed", false);
        skipWhenRamUsageIsInPercentage = config.getDouble("memory.skip-when-ram-usage-is-in-percentage", 0D);
        maxRedstonePerArea = config.getInt("redstone.max-per-area", 100);
        checkRedstoneOnStart = config.getBoolean("redstone.check-chunk-on-start", true);
        slowerRedstone = config.getBoolean("redstone.slowdown.enabled", false);
        ramWarningThreshold = config.getDouble("memory.ram-warning-threshold", 75.0);
        ramCriticalThreshold = config.getDouble("memory.ram-critical-threshold", 90.0);
        unloadInactiveChunks = config.getBoolean("chunk.unload-inactive", true);
        chunkUnloadDelayInTicks = config.getInt("chunk.unload-delay-in-ticks", 6000);
        dynamicAdjustmentEnabled = config.getBoolean("dynamic-adjustment.enabled", true);
        aggressiveCleanupThreshold = config.getInt("memory.aggressive-cleanup-threshold", 85);
        chunkUnloadFrequency = config.getInt("memory.chunk-unload-frequency", 1200);
        updateCheckerEnabled = config.getBoolean("updates.enabled", true);
        ignoreAlpha = config.getBoolean("updates.ignore-alpha", true);
        ignoreBeta = config.getBoolean("updates.ignore-beta", true);
        slowdownTicks = config.getInt("redstone.slowdown.ticks", 20);
        explosionDropChance = config.getInt("explosions.drop-chance", 30);
        explosionsEnabled = config.getBoolean("explosions.enabled", true);
        explosionLimitBlocks = config.getInt("explosions.limit-blocks", 50);
        explosionSlowdownTicks = config.getInt("explosions.slowdown-ticks", 0);
        explosionClearDrops = config.getBoolean("explosions.clear-drops",true);
        // getStringList returns an empty list when the key is absent.
        ignoredExplosions = config.getStringList("explosions.ignored-explosions");
        forceUseLumr = config.getBoolean("force-use-lumr", false);

        // Validate config
        validateConfig();
    }

    /**
     * Validates configuration values and sets defaults if needed
     */
    private void validateConfig() {
        // Clamps to a 100-tick minimum, e.g. 50 becomes 100 with a warning.
        if (memoryCleanupInterval < 100) {
            memoryCleanupInterval = 100;
            plugin.getLogger().warning("Memory cleanup interval cannot be less than 100 ticks");
        }

        // Keeps warning below critical: with warning 95 and critical 90, warning becomes 80. Equal
        // values also trigger the adjustment.
        if (ramWarningThreshold >= ramCriticalThreshold) {
            ramWarningThreshold = ramCriticalThreshold - 10;
            plugin.getLogger().warning("RAM warning threshold must be lower than critical threshold");
        }
    }

    private void autoUpdateConfig() {
        YamlConfiguration defaultConfig = getDefaultConfig();
        // The deep key set holds section paths as well as leaves, e.g. both "memory" and
        // "memory.cleanup-interval".
        Set<String> defaultKeys = defaultConfig.getKeys(true);

        boolean updated = false;
        for (String key : defaultKeys) {
            // Only absent keys are copied, so any value the user already set is kept even if the
            // bundled default differs.
            if (!config.contains(key)) {
                config.set(key, defaultConfig.get(key));
                plugin.getLogger().info("Added new config option: " + key);
                updated = true;
            }
        }

        // Writes to disk only when at least one key was added, avoiding a rewrite and log line on
        // every load.
        if (updated) {
            saveConfig();
        }
    }

    private YamlConfiguration getDefaultConfig() {
        YamlConfiguration defaultConfig = new YamlConfiguration();
        // If the bundled resource is missing, getResource returns null and the reader constructor
        // throws; the catch logs it and an empty configuration is returned, so autoUpdateConfig
        // adds nothing.
        try (InputStream inputStream = plugin.getResource("config.yml");
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            defaultConfig.load(reader);
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load default config: " + e.getMessage());
        }
        return defaultConfig;
    }

    /**
     * Failures are logged rather than thrown, so callers cannot tell whether the save succeeded.
     */
    public void saveConfig() {
        try {
            config.save(configFile);
            plugin.getLogger().info("Configuration updated and saved.");
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to save config: " + e.getMessage());
        }
    }

    // Getters
    public int getMemoryCleanupInterval() { return memoryCleanupInterval; }
    public boolean isLogsEnabled() { return logsEnabled; }
    public boolean isMoreDetailedLogs() { return moreDetailedLogs; }
    public double getSkipWhenRamUsageIsInPercentage() { return skipWhenRamUsageIsInPercentage; }
    public int getMaxRedstonePerArea() { return maxRedstonePerArea; }
    public boolean isSlowerRedstone() { return slowerRedstone; }
    /**
     * After validateConfig this is lower than the critical threshold.
     */
    public double getRamWarningThreshold() { return ramWarningThreshold; }
    public double getRamCriticalThreshold() { return ramCriticalThreshold; }
    public boolean isUnloadInactiveChunks() { return unloadInactiveChunks; }
    public int getChunkUnloadDelayInTicks() { return chunkUnloadDelayInTicks; }
    public boolean isDynamicAdjustmentEnabled() { return dynamicAdjustmentEnabled; }
    public int getAggressiveCleanupThreshold() { return aggressiveCleanupThreshold; }
    public int getChunkUnloadFrequency() { return chunkUnloadFrequency; }
    public boolean isUpdateCheckerEnabled() { return updateCheckerEnabled; }
    public boolean isIgnoreAlpha() {return ignoreAlpha;}
    public boolean isIgnoreBeta() {return ignoreBeta;}
    public int getSlowdownTicks() {return slowdownTicks;}
    public boolean isExplosionOptimizationEnabled() {return explosionsEnabled;}
    /**
     * Returns the stored field itself, so every caller shares the list from the last load.
     */
    public List<String> getIgnoredExplosions() {return ignoredExplosions;}
    public int getExplosionLimitBlocks() {return explosionLimitBlocks;}
    public boolean isExplosionClearDrops() {return explosionClearDrops;}
    public int getExplosionSlowdownTicks() {return explosionSlowdownTicks;}
    public boolean shouldCheckRedstoneOnStart() {return checkRedstoneOnStart;}
    public int getExplosionDropChance(){return explosionDropChance;}
    public boolean isMSPTManagerEnabled() { return msptManagerEnabled; }
    public int getGlobalEntityLimit() { return globalEntityLimit; }
    public int getSpawnCooldownMs() { return spawnCooldownMs; }
    public double getSpawnReductionChance() { return spawnReductionChance; }
    public boolean isAdaptiveModeEnabled() { return adaptiveModeEnabled; }
    public double getMSPTThreshold() { return msptThreshold; }
    public int getMonitorIntervalTicks() { return monitorIntervalTicks; }
    public boolean isVerboseLoggingEnabled() { return verboseLoggingEnabled; }
    public List<String> getWorldBlacklist() { return worldBlacklist; }
    public List<String> getBannedEntityTypes() { return bannedEntityTypes; }
    public boolean isForceUseLumr() {return forceUseLumr;}
}
