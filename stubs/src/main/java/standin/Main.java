// Stand-in for the Paper/Spigot server, not the real one: see README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** Console start: java -jar paper-standin-1.21.jar PLUGIN.jar, run in the server folder. */
public final class Main {
    private Main() {
    }

    /** Makes world "world" with 3 by 3 loaded chunks, enables the plug-in, then ticks 20 times a second and runs typed lines. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-standin-1.21.jar PLUGIN.jar");
            System.exit(2);
        }
        Server server = new Server(new File("."));
        World world = server.createWorld("world");
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                world.loadChunk(x, z);
            }
        }
        Plugin plugin = server.getPluginManager().loadPlugin(new File(args[0]));
        server.getPluginManager().enablePlugin(plugin);
        System.out.println("Done. Type a command such as \"leturmemoryrest status\", \"tab leturmemoryrest re\" to complete, or \"stop\".");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                in.lines().forEach(lines::add);
            } catch (Exception ignored) {
                // end of input stops the server as "stop" does
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            long start = System.currentTimeMillis();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                line = line.strip().replaceFirst("^/", "");
                if (line.equals("stop")) {
                    server.getPluginManager().disablePlugins();
                    System.out.println("Stopped.");
                    System.exit(0);
                } else if (line.startsWith("tab ")) {
                    System.out.println(server.tabComplete(server.getConsoleSender(), line.substring(4)));
                } else if (!line.isEmpty()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
            server.getScheduler().tick(false);
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }
}
