// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.event;

/** An event whose action the host skips when a listener cancels it. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
