// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plug-ins from their plugin.yml, enables and disables them, and calls events at their listeners. */
public class PluginManager {
    private record Handler(EventPriority priority, Listener listener, Method method, Plugin plugin) {
    }

    private final Server server;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Loads a plug-in from a jar or a classes folder and registers its commands; its data folder is plugins/NAME. */
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(file + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream stream = yml.openStream()) {
            description = new PluginDescriptionFile(stream);
        }
        description.getCommands().keySet().forEach(name -> server.registerCommand(new PluginCommand(name)));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getFolder(), "plugins/" + description.getName()), loader);
        plugins.add(plugin);
        return plugin;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }
    /**
     * Unlike Bukkit, disabling leaves the plug-in's listeners registered.
     */
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
    public void disablePlugins() { plugins.forEach(this::disablePlugin); }

    /** Finds the listener's @EventHandler methods. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler is never registered here,
        // though Bukkit would register it.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(annotation.priority(), listener, method, plugin));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs every handler that takes this event, from LOWEST to MONITOR; a handler's exception is logged. */
    public void callEvent(Event event) {
        // No check on whether the handler's plug-in is enabled, so a disabled plug-in's handlers
        // still run, which Bukkit does not do.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }
}
