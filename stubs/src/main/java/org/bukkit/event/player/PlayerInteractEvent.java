// Stand-in of the Paper server API: a player clicks the air or a block with one hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block clicked;
    private final EquipmentSlot hand;
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, Block clicked, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.clicked = clicked;
        this.hand = hand;
        // A click into the air has no block to use, so it arrives cancelled; its item may still be used.
        super.setCancelled(clicked == null);
    }

    /** Cancelling also denies the use of the item in hand. */
    @Override
    public void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        if (cancel) useItem = Result.DENY;
    }

    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
    public Result useItemInHand() { return useItem; }
    public void setUseItemInHand(Result result) { useItem = result; }
}
