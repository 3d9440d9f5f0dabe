/*
 * Checks sneaking, the augment.choose permission and a positive pending-token count, in that
 * order, and only when all pass does it take over the swap-hands key to open the card display.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Shift + F (swap hands) opens the token inventory to choose a card — only when
 * a token is actually available.
 */
public final class QuickChooseListener implements Listener {

    private final CardDisplayManager cards;
    private final PlayerDataManager dataManager;

    public QuickChooseListener(CardDisplayManager cards, PlayerDataManager dataManager) {
        this.cards = cards;
        this.dataManager = dataManager;
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        if (!player.isSneaking()) return;
        if (!player.hasPermission("augment.choose")) return;
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null || data.pendingTokens() <= 0) return;
        // Cancelled only after every check passes, so an ordinary swap, or a sneak swap with zero
        // tokens or unloaded data, still moves items between hands.
        event.setCancelled(true);
        cards.open(player);
    }
}
