// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
