// Stand-in of the Paper server API: a tree or mushroom grows; getBlocks() holds the grown states.
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event implements Cancellable {
    private final List<BlockState> blocks;

    public StructureGrowEvent(List<BlockState> blocks) { this.blocks = blocks; }

    public List<BlockState> getBlocks() { return blocks; }
}
