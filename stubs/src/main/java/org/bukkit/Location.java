// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit;

import java.util.Objects;

/** A position in a world; equal locations are equal map keys. */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public boolean equals(Object other) {
        // Bukkit also compares yaw and pitch, which this lacks.
        return other instanceof Location location && world == location.world
                && x == location.x && y == location.y && z == location.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
