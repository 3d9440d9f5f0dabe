/*
 * Converts experience-level gains outside a match into card grants. Each newly crossed level that
 * the config marks as a reward level, and that the player's data has not yet recorded, is marked,
 * saved and then granted once through the card display. Gains during an active match, level losses
 * and unmanaged worlds grant nothing.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.game.GameManager;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLevelChangeEvent;

/**
 * Grants a pending card token for every configured level milestone the player crosses.
 */
public final class LevelListener implements Listener {

    private final ConfigManager config;
    private final MessageManager messages;
    private final PlayerDataManager dataManager;
    private final CardDisplayManager cards;
    private final GameManager game;

    public LevelListener(ConfigManager config, MessageManager messages,
                         PlayerDataManager dataManager, CardDisplayManager cards,
                         GameManager game) {
        this.config = config;
        this.messages = messages;
        this.dataManager = dataManager;
        this.cards = cards;
        this.game = game;
    }

    @EventHandler
    public void onLevelChange(PlayerLevelChangeEvent event) {
        if (!config.levelRewardsEnabled()) return;
        // No card tokens during a match
        if (game.isActive()) return;

        int oldLevel = event.getOldLevel();
        int newLevel = event.getNewLevel();
        // Only rises count; a drop from 10 to 3 grants nothing.
        if (newLevel <= oldLevel) return;

        // Only grant in configured worlds
        if (!config.isWorldEnabled(event.getPlayer().getWorld().getName())) return;

        Player player = event.getPlayer();
        PlayerData data = dataManager.load(player);

        int granted = 0;
        // Walks every level crossed in one jump, so going from 4 to 7 checks 5, 6 and 7 and a
        // large XP gain still reaches skipped milestones; already rewarded levels are skipped, so
        // regaining a lost level pays nothing.
        for (int level = oldLevel + 1; level <= newLevel; level++) {
            if (!config.isRewardLevel(level)) continue;
            if (data.isLevelRewarded(level)) continue;
            data.markLevelRewarded(level);
            granted++;
        }
        if (granted <= 0) return;

        // Data is saved only when at least one level was newly rewarded, and before any grants
        // run.
        dataManager.save(player.getUniqueId());

        if (config.sounds()) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
        }
        // One grant per newly rewarded level
        for (int i = 0; i < granted; i++) {
            cards.grant(player, null);
        }
        player.sendMessage(messages.prefixed("token.granted",
                MessageManager.ph("amount", String.valueOf(granted)),
                MessageManager.ph("total", String.valueOf(data.pendingTokens()))));
    }
}
