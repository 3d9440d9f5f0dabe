// Stand-in of the Paper server API: a player fills a bucket at a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBucketFillEvent extends PlayerEvent implements Cancellable {
    private final Block block;

    public PlayerBucketFillEvent(Player player, Block block) {
        super(player);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
