/*
 * Translates ampersand colour codes into the section-sign form before sending, either to any given
 * sender or, through sendMessage, to the server console.
 */
package me.bloodred.leturmemoryrest.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Sends messages with & colour codes translated
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    public static void sendConsoleMessage(String message) {
        sendMessage(Bukkit.getConsoleSender(), message);
    }
}
