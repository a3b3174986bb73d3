// Stand-in for the Paper/Spigot API, not the real one: see README.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's type and redstone power. */
public class BlockData implements Cloneable {
    private final Material material;
    private final int power;

    public BlockData(Material material, int power) {
        this.material = material;
        this.power = power;
    }

    public Material getMaterial() { return material; }
    public int getPower() { return power; }

    @Override
    public BlockData clone() {
        return new BlockData(material, power);
    }
}
