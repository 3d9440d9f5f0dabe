// Stand-in of the Paper server API: a crop grows.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockGrowEvent extends BlockEvent implements Cancellable {
    public BlockGrowEvent(Block block) { super(block); }
}
