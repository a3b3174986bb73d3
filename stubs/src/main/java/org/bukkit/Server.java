// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.TickScheduler;

/** The stand-in host: its folder, worlds, players, console, plug-ins, commands, scheduler and log, and the player and world actions that fire events. */
public class Server {
    private final File folder;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager(this);
    private final TickScheduler scheduler = new TickScheduler();
    private final Random random = new Random();

    /** A server in folder; it becomes the one that Bukkit returns. */
    public Server(File folder) {
        this.folder = folder;
        // Each new server replaces the earlier one here, unlike Bukkit, which refuses a second, so
        // tests can restart.
        Bukkit.setServer(this);
    }

    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public TickScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return worlds; }
    public Collection<? extends Player> getOnlinePlayers() { return players; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public void registerCommand(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }

    /** Every line that a plug-in logger has written, as "[LEVEL] [Name] message". */
    public List<String> getLog() { return log; }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public Player addPlayer(String name, Location location, String... permissions) {
        Player player = new Player(name, location, permissions);
        players.add(player);
        return player;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** A logger that prints each record and keeps it in the log. */
    public Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
                log.add(line);
                System.out.println(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Runs a typed line such as "leturmemoryrest status" (no slash) as sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for the last word of a partly typed line such as "leturmemoryrest re". */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** The player places type at block; a cancelled BlockPlaceEvent undoes it. */
    public boolean placeBlock(Player player, Block block, Material type) {
        BlockData before = block.getBlockData();
        block.setType(type);
        if (callEvent(new BlockPlaceEvent(block, player)).isCancelled()) {
            block.setBlockData(before, true);
            return false;
        }
        return true;
    }

    /** The player breaks block unless BlockBreakEvent is cancelled. */
    public boolean breakBlock(Player player, Block block) {
        if (callEvent(new BlockBreakEvent(block, player)).isCancelled()) {
            return false;
        }
        block.breakNaturally();
        return true;
    }

    /** The block's current changes to newCurrent; the host applies the event's new current and returns it. */
    public int changeCurrent(Block block, int newCurrent) {
        BlockRedstoneEvent event = callEvent(new BlockRedstoneEvent(block, block.getBlockPower(), newCurrent));
        block.setBlockData(new BlockData(block.getType(), event.getNewCurrent()), true);
        return event.getNewCurrent();
    }

    /** An entity explodes at location over blocks; returns the event after the host has acted on it. */
    public EntityExplodeEvent explodeEntity(EntityType type, Location location, List<Block> blocks, ExplosionResult result) {
        EntityExplodeEvent event = callEvent(new EntityExplodeEvent(type, location, new ArrayList<>(blocks), 1f, result));
        if (!event.isCancelled()) {
            destroy(event.blockList(), event.getYield(), result);
        }
        return event;
    }

    /** The block explodes over blocks; returns the event after the host has acted on it. */
    public BlockExplodeEvent explodeBlock(Block block, List<Block> blocks, ExplosionResult result) {
        BlockExplodeEvent event = callEvent(new BlockExplodeEvent(block, new ArrayList<>(blocks), 1f, result));
        if (!event.isCancelled()) {
            destroy(event.blockList(), event.getYield(), result);
        }
        return event;
    }

    /** Breaks each block, dropping it with the yield's chance, when the result destroys blocks. */
    private void destroy(List<Block> blocks, float yield, ExplosionResult result) {
        if (result == ExplosionResult.DESTROY || result == ExplosionResult.DESTROY_WITH_DECAY) {
            for (Block block : blocks) {
                if (random.nextFloat() < yield) {
                    block.breakNaturally();
                } else {
                    block.setType(Material.AIR);
                }
            }
        }
    }
}
