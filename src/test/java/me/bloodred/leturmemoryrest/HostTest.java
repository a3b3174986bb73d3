package me.bloodred.leturmemoryrest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in host in a fresh folder and loads the plug-in from the build output through the host's loader
 */
abstract class HostTest {
    @TempDir
    Path folder;
    Server server;
    World world;
    Plugin plugin;

    /** Starts with these config.yml lines, if any; the plug-in adds the missing keys from its bundled file. */
    void start(String config) throws Exception {
        // Set before the plug-in loads so the update check reads versions.json in the temp folder;
        // until a test writes it, the check fails and logs a warning.
        System.setProperty("leturmemoryrest.update-url", folder.resolve("versions.json").toUri().toString());
        // Each call makes a new server, so a test may call start again; the folder persists, so a
        // null config keeps the previous config.yml.
        server = new Server(folder.toFile());
        world = server.createWorld("world");
        if (config != null) {
            writeConfig(config);
        }
        plugin = server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
    }

    Path configFile() {
        return folder.resolve("plugins/LetUrMemoryRest/config.yml");
    }

    void writeConfig(String config) throws Exception {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), config);
    }

    /** The messages a sender gets from one typed command line, colour codes removed. */
    String run(CommandSender sender, String line) {
        // Only messages that arrive after this point are returned.
        int before = sender.getMessages().size();
        server.dispatchCommand(sender, line);
        return text(sender.getMessages().subList(before, sender.getMessages().size()));
    }

    String console() {
        return text(server.getConsoleSender().getMessages());
    }

    static String text(List<String> lines) {
        return ChatColor.stripColor(String.join("\n", lines));
    }
}
