// Stand-in of the Paper server API: a block forms (snow, ice, concrete).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFormEvent extends BlockEvent implements Cancellable {
    public BlockFormEvent(Block block) { super(block); }
}
