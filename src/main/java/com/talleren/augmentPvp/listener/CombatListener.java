/*
 * Applies match rules to combat, then forwards damage and kills by players to the augment
 * dispatcher, but only for players whose data is loaded. Handlers run in priority order: onAttack
 * at LOW, onDamage at NORMAL, then onLethalDamage at HIGHEST, so the lethal check sees the final
 * damage after the earlier handlers have run.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.game.GameManager;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Relays combat events to the augment dispatcher.
 * Handles lethal-damage elimination and PvP cancellation when PvP is not allowed.
 */
public final class CombatListener implements Listener {

    private final AugmentManager augmentManager;
    private final ConfigManager config;
    private final PlayerDataManager dataManager;
    private final GameManager game;

    public CombatListener(AugmentManager augmentManager, ConfigManager config,
                          PlayerDataManager dataManager, GameManager game) {
        this.augmentManager = augmentManager;
        this.config = config;
        this.dataManager = dataManager;
        this.game = game;
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Arrows and other projectiles resolve to their shooting player; non-player attackers
        // return here, so mob hits are neither cancelled nor dispatched.
        Player attacker = resolveAttacker(event);
        if (attacker == null) return;

        // Block PvP when the game does not allow it
        if (event.getEntity() instanceof Player && !game.isPvpAllowed()) {
            event.setCancelled(true);
            return;
        }
        // Players whose data is not loaded get no augment effects, but the PvP check above still
        // applies to them.
        if (dataManager.getIfLoaded(attacker.getUniqueId()) == null) return;
        augmentManager.dispatchAttack(event, attacker);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Cancel fall damage for participants during the grace period
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && game.isGracePeriod()
                && game.isParticipant(player.getUniqueId())) {
            event.setCancelled(true);
            return;
        }
        if (dataManager.getIfLoaded(player.getUniqueId()) == null) return;
        augmentManager.dispatchTakeDamage(event, player);
    }

    /**
     * Intercepts lethal damage before it kills the player: the event is cancelled
     * and the player is eliminated, crediting the attacker if there is one.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLethalDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // Only alive players in an active game are intercepted; outside a match, lethal damage
        // kills normally.
        if (!game.isActive() || !game.isAlive(victim.getUniqueId())) return;
        // Not lethal
        if (event.getFinalDamage() < victim.getHealth() + victim.getAbsorptionAmount()) return;

        // Absorption counts toward survival: 6 final damage against 4 health plus 2 absorption
        // gives 6 >= 6, so the hit is lethal, while 5 damage would return above.
        event.setCancelled(true);            // survive the hit
        game.eliminate(victim, resolveKiller(event));
    }

    private Player resolveKiller(EntityDamageEvent event) {
        // Non-entity damage such as fall or fire gives no killer, and a mob attacker also yields
        // null, so the elimination credits nobody.
        return event instanceof EntityDamageByEntityEvent byEntity ? resolveAttacker(byEntity) : null;
    }

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Player) return; // handled in onLethalDamage
        // getKiller is the player who killed the mob, so only player kills of non-player entities
        // reach dispatchKill.
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;
        if (dataManager.getIfLoaded(killer.getUniqueId()) == null) return;
        augmentManager.dispatchKill(event, killer);
    }

    private Player resolveAttacker(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player p) return p;
        if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }
}
