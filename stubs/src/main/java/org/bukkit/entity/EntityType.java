// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.entity;

/** A few entity types, those that explode among them. */
public enum EntityType {
    CREEPER, TNT, WITHER, FIREBALL, PLAYER
}
