/*
 * Passes each uncancelled block break, made by a player with loaded data, to the augment
 * dispatcher's mining hook; players without loaded data get no mining effects.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.data.PlayerDataManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Dispatches block-break events to equipped mining augments.
 */
public final class MiningListener implements Listener {

    private final AugmentManager augmentManager;
    private final PlayerDataManager dataManager;

    public MiningListener(AugmentManager augmentManager, PlayerDataManager dataManager) {
        this.augmentManager = augmentManager;
        this.dataManager = dataManager;
    }

    /**
     * At NORMAL with ignoreCancelled, breaks already cancelled at LOW, such as by lobby
     * protection, never reach the dispatcher.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (dataManager.getIfLoaded(player.getUniqueId()) == null) return;
        augmentManager.dispatchMine(event, player);
    }
}
