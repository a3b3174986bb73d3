// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.command;

import org.bukkit.ChatColor;

/** The server console: every permission, and it prints what it receives without colour codes. */
public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender() {
        super("CONSOLE");
    }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public void sendMessage(String message) {
        super.sendMessage(message);
        System.out.println(ChatColor.stripColor(message));
    }
}
