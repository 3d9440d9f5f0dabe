// Stand-in of the Paper server API: a liquid flows, or a dragon egg teleports, from a block into another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private final Block to;

    public BlockFromToEvent(Block from, Block to) {
        super(from);
        this.to = to;
    }

    public Block getToBlock() { return to; }
}
