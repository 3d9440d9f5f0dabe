// Stand-in of the Paper server API: a block burns away.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockBurnEvent extends BlockEvent implements Cancellable {
    public BlockBurnEvent(Block block) { super(block); }
}
