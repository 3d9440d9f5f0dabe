// Stand-in of the Paper server API: a placement that overwrites several blocks (bed, door).
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private final List<BlockState> states;

    public BlockMultiPlaceEvent(List<BlockState> states, Block placed, Player player) {
        super(placed, states.get(0), player);
        this.states = states;
    }

    public List<BlockState> getReplacedBlockStates() { return states; }
}
