package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.data.PlayerData;

import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffectType;

/**
 * The contract every augment implements: stat / potion contributions plus
 * optional hooks that react to Bukkit events.
 */
public interface Augment {

    /** Unique identifier. */
    String id();

    /** Display name. */
    String name();

    /** Rarity tier. */
    AugmentRarity rarity();

    /** Tags used by the synergy system. */
    Set<AugmentTag> tags();

    /** Longer description. */
    String description();

    /** Representative icon. */
    Material icon();

    /** Whether selecting this augment again should increase its stack count. */
    default boolean stackable() {
        // Non-stackable by default, so picking the augment again does not add a stack.
        return false;
    }

    /** Maximum stack count for stackable augments. */
    default int maxStacks() {
        // One stack unless overridden; stackable augments override this together with stackable().
        return 1;
    }

    /**
     * Whether this augment may appear on a card for {@code data}. Defaults to
     * {@code true}.
     */
    default boolean canAppear(Player player, PlayerData data) {
        // By default the augment is offered to every player.
        return true;
    }

    /** Adds this augment's stat contribution for the given stack count. */
    default void contribute(StatAccumulator acc, int stacks) {
    }

    /** Adds this augment's potion effects to {@code out} for the given stack count. */
    default void contributePotions(Map<PotionEffectType, Integer> out, int stacks) {
    }

    /** Fires when the player acquires (or re-acquires with more stacks) this augment. */
    default void onApply(Player player, PlayerData data, int newStacks, AugmentServices services) {
    }

    // ---- Event hooks ----

    default void onAttack(EntityDamageByEntityEvent event, Player attacker, int stacks, AugmentServices services) {
    }

    /**
     * Every event hook is a no-op by default, so an augment overrides only the events it reacts
     * to.
     */
    default void onKill(EntityDeathEvent event, Player killer, int stacks, AugmentServices services) {
    }

    default void onPlayerKill(Player killer, Player victim, int stacks, AugmentServices services) {
    }

    default void onMine(BlockBreakEvent event, Player player, int stacks, AugmentServices services) {
    }

    default void onTakeDamage(EntityDamageEvent event, Player player, int stacks, AugmentServices services) {
    }

    /** Periodic tick hook. */
    default void onTick(Player player, PlayerData data, int stacks, AugmentServices services) {
    }
}
