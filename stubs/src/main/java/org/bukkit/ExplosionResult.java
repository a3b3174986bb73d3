// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

/** What an explosion does to the blocks in its list. */
public enum ExplosionResult {
    KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
}
