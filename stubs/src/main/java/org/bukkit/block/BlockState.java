// Stand-in of the Paper server API: a snapshot of a block: its place and the data it held (or will hold).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    private final BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data;
    }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }
    public Location getLocation() { return block.getLocation(); }
    public BlockData getBlockData() { return data.clone(); }
}
