// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.command;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** A sender with granted permissions that keeps the messages it receives. */
public class CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public CommandSender(String name, String... permissions) {
        this.name = name;
        this.permissions = Set.of(permissions);
    }

    public String getName() { return name; }
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void sendMessage(String message) { messages.add(message); }
    public List<String> getMessages() { return messages; }
}
