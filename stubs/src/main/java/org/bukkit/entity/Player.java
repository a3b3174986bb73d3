// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/** A player: a sender with a location. */
public class Player extends CommandSender {
    private volatile Location location;

    public Player(String name, Location location, String... permissions) {
        super(name, permissions);
        this.location = location;
    }

    public Location getLocation() { return location; }

    public boolean teleport(Location location) {
        // Always succeeds and fires no PlayerTeleportEvent, unlike Bukkit.
        this.location = location;
        return true;
    }
}
