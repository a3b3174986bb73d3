// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running stand-in server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }
    /**
     * Replaces any earlier server here, unlike the Bukkit API, where setServer throws once a
     * server is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static String getName() { return "Paper stand-in"; }
    public static String getVersion() { return "1.21-standin"; }
    public static boolean getOnlineMode() { return false; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
}
