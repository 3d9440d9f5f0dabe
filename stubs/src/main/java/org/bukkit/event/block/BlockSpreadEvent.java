// Stand-in of the Paper server API: a block spreads into this one (fire, grass).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    public BlockSpreadEvent(Block block) { super(block); }
}
