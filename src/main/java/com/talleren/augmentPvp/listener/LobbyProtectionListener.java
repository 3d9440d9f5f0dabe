/*
 * Each handler except onSpawn runs at LOW priority and cancels its event when protect says the
 * lobby phase applies to that world. Build-bypass players skip the block checks but not the damage
 * or hunger checks. onSpawn is the only handler that acts outside PRE_GAME.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.game.GameManager;

import org.bukkit.entity.Enemy;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Protects the lobby: block breaking/placing, damage and hunger while in PRE_GAME.
 */
public final class LobbyProtectionListener implements Listener {

    private final GameManager game;
    private final ConfigManager config;

    public LobbyProtectionListener(GameManager game, ConfigManager config) {
        this.game = game;
        this.config = config;
    }

    /** True in PRE_GAME when the world is one the plugin manages. */
    private boolean protect(String worldName) {
        // False outside PRE_GAME, so every handler using it leaves in-match play alone.
        return game.isPreGame() && config.isWorldEnabled(worldName);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (game.canBuildBypass(event.getPlayer().getUniqueId())) return;
        if (protect(event.getBlock().getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (game.canBuildBypass(event.getPlayer().getUniqueId())) return;
        if (protect(event.getBlock().getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Covers every damage cause for a player in a managed world; cancelling at LOW means
        // CombatListener's ignoreCancelled handlers never see these hits.
        if (protect(player.getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHunger(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Only decreases are cancelled, so eating still raises food: a change from 20 to 19 is
        // blocked, while 15 to 18 goes through.
        if (event.getFoodLevel() < player.getFoodLevel()
                && protect(player.getWorld().getName())) {
            event.setCancelled(true);
        }
    }

    /**
     * In managed worlds, stops every enemy spawn during PRE_GAME and natural
     * enemy spawns otherwise.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // Enemy covers hostile mobs; passive animals spawn normally.
        if (!(event.getEntity() instanceof Enemy)) return;
        String world = event.getEntity().getWorld().getName();
        if (!config.isWorldEnabled(world)) return;
        if (game.isPreGame() || isNaturalSpawn(event.getSpawnReason())) {
            event.setCancelled(true);
        }
    }

    private static boolean isNaturalSpawn(CreatureSpawnEvent.SpawnReason reason) {
        // Listed reasons count as natural; any other reason, such as spawn eggs, spawners,
        // commands or plugin spawns, falls to default and is allowed outside PRE_GAME.
        return switch (reason) {
            case NATURAL, REINFORCEMENTS, PATROL, RAID, VILLAGE_INVASION,
                    NETHER_PORTAL, JOCKEY, MOUNT, TRAP, LIGHTNING -> true;
            default -> false;
        };
    }
}
