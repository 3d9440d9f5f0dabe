// Stand-in of the Paper server API: what a block is; here just its kind, as the flat world's blocks have no further states.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    @Override
    public BlockData clone() {
        try {
            return (BlockData) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof BlockData d && d.material == material; }
    @Override public int hashCode() { return material.hashCode(); }
}
