// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event;

/** Base of every event the host calls. */
public abstract class Event {
}
