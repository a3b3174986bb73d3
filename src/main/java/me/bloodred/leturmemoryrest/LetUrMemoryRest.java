/*
 * Bootstraps the plugin: onEnable builds the config manager first, then the memory, chunk,
 * redstone, command and explosion managers, registers metrics and three event listeners, starts
 * the memory and chunk tasks, runs the redstone check and an update check. onDisable stops the two
 * task groups started here. Each manager receives this instance, and the getters below hand those
 * shared objects to other code, with getInstance giving static access.
 */
package me.bloodred.leturmemoryrest;

import me.bloodred.leturmemoryrest.commands.CommandHandler;
import me.bloodred.leturmemoryrest.config.ConfigManager;
import me.bloodred.leturmemoryrest.managers.ChunkManager;
import me.bloodred.leturmemoryrest.managers.ExplosionManager;
import me.bloodred.leturmemoryrest.managers.MemoryManager;
import me.bloodred.leturmemoryrest.managers.RedstoneManager;
import me.bloodred.leturmemoryrest.utils.UpdateChecker;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for LetUrMemoryRest
 * This plugin optimizes server performance by managing memory and cleaning up resources
 */
public class LetUrMemoryRest extends JavaPlugin {
    /**
     * Set at the start of onEnable, so it is null before the plugin is enabled.
     */
    private static LetUrMemoryRest instance;
    private ConfigManager configManager;
    private MemoryManager memoryManager;
    private ChunkManager chunkManager;
    private RedstoneManager redstoneManager;
    private CommandHandler commandHandler;
    private UpdateChecker updateChecker;
    private ExplosionManager explosionManager;


    @Override
    public void onEnable() {
        // Assigned before any manager is built, so code run from their constructors can already
        // reach getInstance.
        instance = this;

        // Initialize managers
        this.configManager = new ConfigManager(this);
        // The config manager above loads config.yml in its constructor, so settings are in place
        // before these managers are created.
        this.memoryManager = new MemoryManager(this);
        this.chunkManager = new ChunkManager(this);
        this.redstoneManager = new RedstoneManager(this);
        this.commandHandler = new CommandHandler(this);
        this.explosionManager = new ExplosionManager(this);

        // Setup metrics
        setupMetrics();

        // Register event listeners
        getServer().getPluginManager().registerEvents(redstoneManager, this);
        // registerEvents takes a Listener, so each of these managers must implement it to be
        // registered here.
        getServer().getPluginManager().registerEvents(chunkManager, this);
        getServer().getPluginManager().registerEvents(explosionManager, this);

        // Start monitoring tasks
        memoryManager.startTasks();
        chunkManager.startTasks();

        redstoneManager.checkUp();

        //Start checking update
        this.updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate(true);
    }

    private void setupMetrics() {
        Metrics metrics = new Metrics(this, 22587);
        metrics.addCustomChart(new SimplePie("chart_id", () -> "My value"));

    }

    @Override
    public void onDisable() {
        // Cleanup tasks
        memoryManager.stopTasks();
        // Stops the same two task groups that onEnable started; the redstone and explosion
        // managers have no task stop here.
        chunkManager.stopTasks();
    }

    public static LetUrMemoryRest getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public ChunkManager getChunkManager() {
        return chunkManager;
    }

    public RedstoneManager getRedstoneManager() {
        return redstoneManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
