/*
 * Runs one check per item-damage event at LOW priority: both the config flag and the running state
 * must hold, and then the whole damage amount is cancelled rather than reduced.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.game.GameManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;

/**
 * Prevents item durability loss while the game is running,
 * if infinite durability is enabled in the config.
 */
public final class ItemProtectionListener implements Listener {

    private final GameManager game;
    private final ConfigManager config;

    public ItemProtectionListener(GameManager game, ConfigManager config) {
        this.game = game;
        this.config = config;
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onItemDamage(PlayerItemDamageEvent event) {
        // Read per event, so a change to either value applies to the next durability loss without
        // re-registering the listener.
        if (config.infiniteDurability() && game.isRunning()) {
            event.setCancelled(true);
        }
    }
}
