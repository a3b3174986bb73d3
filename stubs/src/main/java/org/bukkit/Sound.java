// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

/** Sounds a world can play. */
public enum Sound {
    ENTITY_GENERIC_EXPLODE
}
