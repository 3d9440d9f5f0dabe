package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.game.GameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * 사망·리스폰을 게임으로 넘기고, 시작 카운트다운 동안 참가자의 이동을 막는다.
 */
public final class GameListener implements Listener {

    private final GameManager game;
    private final AugmentManager augmentManager;
    private final PlayerDataManager dataManager;

    public GameListener(GameManager game, AugmentManager augmentManager, PlayerDataManager dataManager) {
        this.game = game;
        this.augmentManager = augmentManager;
        this.dataManager = dataManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // getKiller is the last player who hurt the victim, or null; handleDeath ignores deaths
        // outside an active game.
        game.handleDeath(victim, victim.getKiller());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        game.handleRespawn(event);
        Player player = event.getPlayer();
        // A death clears potion effects, so the augment effects are put back from the data in
        // memory.
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data != null) augmentManager.reapplyPotions(player, data);
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (!game.isMovementFrozen(event.getPlayer().getUniqueId())) return;
        // Only a change of position is cancelled; turning the head stays free.
        if (event.hasChangedPosition()) event.setCancelled(true);
    }
}
