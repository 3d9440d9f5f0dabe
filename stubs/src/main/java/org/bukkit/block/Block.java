// Stand-in of the Paper server API: a block place in a world; its type is read from and written to the world.
package org.bukkit.block;

import java.util.Set;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public final class Block {
    /** Kinds a player walks through. */
    private static final Set<Material> PASSABLE = Set.of(Material.AIR, Material.TALL_GRASS, Material.LARGE_FERN,
            Material.FERN, Material.COBWEB, Material.TRIPWIRE_HOOK, Material.WITHER_ROSE);

    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.dx, y + face.dy, z + face.dz); }

    public Material getType() { return world.typeAt(x, y, z); }
    public void setType(Material type) { setType(type, true); }
    /** There is no physics here, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) { world.setTypeAt(x, y, z, type); }
    public BlockData getBlockData() { return getType().createBlockData(); }
    public void setBlockData(BlockData data) { setType(data.getMaterial()); }
    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial(), applyPhysics); }
    public boolean isPassable() { return PASSABLE.contains(getType()); }
    /** A snapshot of the block as it is now. */
    public BlockState getState() { return new BlockState(this, getBlockData()); }

    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return getType() + " at " + x + " " + y + " " + z; }
}
