/*
 * Implements the /leturmemoryrest command: the constructor binds this object as executor and tab
 * completer, onCommand lowercases the first argument and dispatches to one handler per subcommand,
 * and onTabComplete offers the same six names. Every handler except status first checks its own
 * leturmemoryrest.<name> permission and replies with colour-coded text through MessageUtils. The
 * handlers act through the plugin's shared managers: reload and reset reread settings, free runs
 * the memory manager's aggressive cleanup, update reruns the update checker, and status and show
 * read current values.
 */
package me.bloodred.leturmemoryrest.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.bloodred.leturmemoryrest.LetUrMemoryRest;
import me.bloodred.leturmemoryrest.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Handles plugin commands and tab completion
 */
public class CommandHandler implements CommandExecutor, TabCompleter {
    /**
     * Gives access to the shared managers; fixed for the handler's lifetime.
     */
    private final LetUrMemoryRest plugin;

    public CommandHandler(LetUrMemoryRest plugin) {
        this.plugin = plugin;
        // getCommand returns null when the command is not declared in plugin.yml, in which case
        // this throws NullPointerException during enable.
        plugin.getCommand("leturmemoryrest").setExecutor(this);
        plugin.getCommand("leturmemoryrest").setTabCompleter(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand the usage line is printed instead.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }

        // Matching is case-insensitive, so "/leturmemoryrest RELOAD" runs reload; arguments after
        // the first are ignored.
        switch (args[0].toLowerCase()) {
            case "reload":
                handleReload(sender);
                break;
            case "reset":
                handleReset(sender);
                break;
            case "status":
                handleStatus(sender);
                break;
            case "free":
                handleFree(sender);
                break;
            case "update":
                handleUpdate(sender);
                break;
            case "show":
                handleShow(sender);
                break;
            default:
                showHelp(sender);
        }

        // Always true, including for unknown subcommands, so Bukkit never prints the plugin.yml
        // usage text; the help line comes from showHelp instead.
        return true;
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("leturmemoryrest.reload")) {
            MessageUtils.sendMessage(sender, "&cYou don't have permission to use this command.");
            return;
        }

        // Rereads config.yml from disk, filling keys missing from it with the bundled defaults and
        // re-validating the values.
        plugin.getConfigManager().loadConfig();
        MessageUtils.sendMessage(sender, "&aConfiguration reloaded.");
    }

    private void handleReset(CommandSender sender) {
        if (!sender.hasPermission("leturmemoryrest.reset")) {
            MessageUtils.sendMessage(sender, "&cYou don't have permission to use this command.");
            return;
        }

        File configFile = new File(plugin.getDataFolder(), "config.yml");
        if (configFile.exists()) {
            // The file must be gone first because saveDefaultConfig only writes the bundled
            // config.yml when no file exists.
            configFile.delete();
        }
        plugin.saveDefaultConfig();
        // Refreshes the manager's cached values from the freshly written default file.
        plugin.getConfigManager().loadConfig();
        MessageUtils.sendMessage(sender, "&aConfiguration reset to default.");
    }

    /**
     * Unlike the other handlers, status checks no permission node.
     */
    private void handleStatus(CommandSender sender) {
        MessageUtils.sendMessage(sender, "&6Current Status:");
        // Formats to two decimals, e.g. 63.456 becomes "63.46%".
        MessageUtils.sendMessage(sender, "&7RAM Usage: &f" +
                String.format("%.2f%%", plugin.getMemoryManager().getRamUsagePercentage()));
        // Sums the loaded-chunk counts of every world, e.g. 400 in one world plus 120 in another
        // gives 520.
        MessageUtils.sendMessage(sender, "&7Loaded Chunks: &f" +
                Bukkit.getWorlds().stream()
                        .mapToInt(world -> world.getLoadedChunks().length)
                        .sum());
    }

    private void handleFree(CommandSender sender) {
        if (!sender.hasPermission("leturmemoryrest.free")) {
            MessageUtils.sendMessage(sender, "&cYou don't have permission to use this command.");
            return;
        }

        // Runs on the command's thread, so the reply below is sent only after this call returns.
        plugin.getMemoryManager().performAggressiveCleanup();
        MessageUtils.sendMessage(sender, "&aPerformed garbage collection and aggressive cleanup.");
    }

    private void showHelp(CommandSender sender) {
        MessageUtils.sendMessage(sender, "&eUsage: /leturmemoryrest <reload|reset|status|free|update|show>");
    }

    private void handleUpdate(CommandSender sender) {
        if (!sender.hasPermission("leturmemoryrest.update")) {
            MessageUtils.sendMessage(sender, "&cYou don't have permission to use this command.");
            return;
        }

        MessageUtils.sendMessage(sender, "&6Checking for updates...");
        // Repeats the startup check from onEnable with the same flag.
        plugin.getUpdateChecker().checkUpdate(true);
    }


    /**
     * Handles the /leturmemoryrest show command
     * Displays the current settings of various manager classes
     * Requires the leturmemoryrest.show permission node
     *
     * @param sender The command sender to send the settings to
     */
    private void handleShow(CommandSender sender) {
        if (!sender.hasPermission("leturmemoryrest.show")) {
            MessageUtils.sendMessage(sender, "&cYou don't have permission to use this command.");
            return;
        }

        // Memory Manager settings
        MessageUtils.sendMessage(sender, "&6Memory Settings:");
        // Values come from the config manager's cached fields, so they reflect the last load or
        // reload, not edits made to config.yml since.
        MessageUtils.sendMessage(sender, "&7Cleanup Interval: &f" + plugin.getConfigManager().getMemoryCleanupInterval() + " ticks");
        MessageUtils.sendMessage(sender, "&7Skip When RAM Usage: &f" + plugin.getConfigManager().getSkipWhenRamUsageIsInPercentage() + "%");
        MessageUtils.sendMessage(sender, "&7RAM Warning Threshold: &f" + plugin.getConfigManager().getRamWarningThreshold() + "%");
        MessageUtils.sendMessage(sender, "&7RAM Critical Threshold: &f" + plugin.getConfigManager().getRamCriticalThreshold() + "%");
        MessageUtils.sendMessage(sender, "&7Aggressive Cleanup Threshold: &f" + plugin.getConfigManager().getAggressiveCleanupThreshold() + "%");

        // Chunk Manager settings
        MessageUtils.sendMessage(sender, "\n&6Chunk Settings:");
        MessageUtils.sendMessage(sender, "&7Unload Inactive Chunks: &f" + plugin.getConfigManager().isUnloadInactiveChunks());
        MessageUtils.sendMessage(sender, "&7Chunk Unload Delay: &f" + plugin.getConfigManager().getChunkUnloadDelayInTicks() + " ticks");
        MessageUtils.sendMessage(sender, "&7Chunk Unload Frequency: &f" + plugin.getConfigManager().getChunkUnloadFrequency() + " ticks");

        // Redstone Manager settings
        MessageUtils.sendMessage(sender, "\n&6Redstone Settings:");
        MessageUtils.sendMessage(sender, "&7Max Redstone Per Area: &f" + plugin.getConfigManager().getMaxRedstonePerArea());
        MessageUtils.sendMessage(sender, "&7Counts Redstone On Start: &f" + plugin.getConfigManager().shouldCheckRedstoneOnStart());
        MessageUtils.sendMessage(sender, "&7Slower Redstone: &f" + plugin.getConfigManager().isSlowerRedstone());
        MessageUtils.sendMessage(sender, "&7Slowdown Ticks: &f" + plugin.getConfigManager().getSlowdownTicks());

        //Explosion Manager settings
        MessageUtils.sendMessage(sender, "\n&6Explosion Settings:");
        MessageUtils.sendMessage(sender, "&7Explosions Enabled: &f" + plugin.getConfigManager().isExplosionOptimizationEnabled());
        MessageUtils.sendMessage(sender, "&7Explosion Limit Blocks: &f" + plugin.getConfigManager().getExplosionLimitBlocks());
        MessageUtils.sendMessage(sender, "&7Explosion Slowdown Ticks: &f" + plugin.getConfigManager().getExplosionSlowdownTicks());
        MessageUtils.sendMessage(sender, "&7Clear Explosion Drops: &f" + plugin.getConfigManager().isExplosionClearDrops());
        // An absent or empty ignored-explosions list prints nothing after the label, since
        // getStringList yields an empty list and joining it gives an empty string.
        MessageUtils.sendMessage(sender, "&7Ignored Explosions: &f" + String.join(", ", plugin.getConfigManager().getIgnoredExplosions()));

        // Other settings
        MessageUtils.sendMessage(sender, "\n&6Other Settings:");
        MessageUtils.sendMessage(sender, "&7Logs Enabled: &f" + plugin.getConfigManager().isLogsEnabled());
        MessageUtils.sendMessage(sender, "&7Detailed Logs: &f" + plugin.getConfigManager().isMoreDetailedLogs());
        MessageUtils.sendMessage(sender, "&7Dynamic Adjustment: &f" + plugin.getConfigManager().isDynamicAdjustmentEnabled());
        MessageUtils.sendMessage(sender, "&7Update Checker: &f" + plugin.getConfigManager().isUpdateCheckerEnabled());
        MessageUtils.sendMessage(sender, "&7Ignore Alpha: &f" + plugin.getConfigManager().isIgnoreAlpha());
        MessageUtils.sendMessage(sender, "&7Ignore Beta: &f" + plugin.getConfigManager().isIgnoreBeta());
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; any later position gets an empty list.
        if (args.length == 1) {
            List<String> commands = Arrays.asList("reload", "reset", "status", "free", "update", "show");
            // Prefix match on the lowercased input, e.g. "re" offers reload and reset, and "S"
            // offers status and show.
            return commands.stream()
                    .filter(cmd -> cmd.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
