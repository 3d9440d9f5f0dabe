// Stand-in of the Paper server API: a piston retracts and moves the listed blocks.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public class BlockPistonRetractEvent extends BlockEvent implements Cancellable {
    private final List<Block> blocks;
    private final BlockFace direction;

    public BlockPistonRetractEvent(Block piston, List<Block> blocks, BlockFace direction) {
        super(piston);
        this.blocks = blocks;
        this.direction = direction;
    }

    public List<Block> getBlocks() { return blocks; }
    public BlockFace getDirection() { return direction; }
}
