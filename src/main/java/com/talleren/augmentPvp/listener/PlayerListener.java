package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.game.GameManager;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 접속 시 데이터 로드·증강 적용·게임 합류, 퇴장 시 카드 정리·탈락 처리·데이터 저장, 그리고 카드 선택 중 이동 제한.
 */
public final class PlayerListener implements Listener {

    private final ConfigManager config;
    private final AugmentManager augmentManager;
    private final PlayerDataManager dataManager;
    private final CardDisplayManager cards;
    private final GameManager game;

    /** The plugin is part of the registering call but nothing here needs it. */
    public PlayerListener(JavaPlugin plugin, ConfigManager config, AugmentManager augmentManager,
                          PlayerDataManager dataManager, CardDisplayManager cards, GameManager game) {
        this.config = config;
        this.augmentManager = augmentManager;
        this.dataManager = dataManager;
        this.cards = cards;
        this.game = game;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // As onEnable does for players already online: load the data, then apply its stats.
        augmentManager.recalculate(player, dataManager.load(player));
        // A join during a game shows the boss bar and puts non-participants in spectator mode.
        game.handleJoin(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        cards.close(uuid);
        game.handleQuit(player);
        // unload writes the data file before dropping it from memory.
        dataManager.unload(uuid);
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        if (!config.restrictMovementDuringSelect()) return;
        if (!cards.hasActive(event.getPlayer().getUniqueId())) return;
        // Only a change of position is cancelled; turning the head stays free so the cards follow
        // the view.
        if (event.hasChangedPosition()) event.setCancelled(true);
    }
}
