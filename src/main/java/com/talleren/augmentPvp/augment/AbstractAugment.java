/*
 * Defines an augment whose behaviour is supplied entirely by optional lambdas collected on a
 * fluent Builder. build hands the builder to the constructor, which copies every value into final
 * fields, so the augment does not change after creation. Each Augment method forwards its
 * arguments to the matching hook when one was set and otherwise does nothing; canAppear instead
 * returns true when no predicate was given. The builder supplies defaults for properties never
 * set, so build can run after only builder(id).
 */
package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.data.PlayerData;

import java.util.Arrays;
import java.util.EnumSet;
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
 * Concrete {@link Augment} implementation configured with builder hooks.
 */
public class AbstractAugment implements Augment {

    /**
     * Each hook type mirrors one Augment method and receives the player's current stack count;
     * ApplyHook receives the new stack count after the augment is acquired again.
     */
    @FunctionalInterface public interface StatContribution { void apply(StatAccumulator acc, int stacks); }
    @FunctionalInterface public interface PotionContribution { void apply(Map<PotionEffectType, Integer> out, int stacks); }
    @FunctionalInterface public interface AttackHook { void run(EntityDamageByEntityEvent event, Player attacker, int stacks, AugmentServices services); }
    @FunctionalInterface public interface KillHook { void run(EntityDeathEvent event, Player killer, int stacks, AugmentServices services); }
    @FunctionalInterface public interface PlayerKillHook { void run(Player killer, Player victim, int stacks, AugmentServices services); }
    @FunctionalInterface public interface MineHook { void run(BlockBreakEvent event, Player player, int stacks, AugmentServices services); }
    @FunctionalInterface public interface DamageHook { void run(EntityDamageEvent event, Player player, int stacks, AugmentServices services); }
    @FunctionalInterface public interface TickHook { void run(Player player, PlayerData data, int stacks, AugmentServices services); }
    @FunctionalInterface public interface ApplyHook { void run(Player player, PlayerData data, int newStacks, AugmentServices services); }
    @FunctionalInterface public interface AppearPredicate { boolean test(Player player, PlayerData data); }

    /**
     * All fields are assigned once in the constructor, and hook fields stay null when the builder
     * never set them.
     */
    private final String id;
    private final String name;
    private final AugmentRarity rarity;
    private final Set<AugmentTag> tags;
    private final String description;
    private final Material icon;
    private final boolean stackable;
    private final int maxStacks;

    private final StatContribution statHook;
    private final PotionContribution potionHook;
    private final AttackHook attackHook;
    private final KillHook killHook;
    private final PlayerKillHook playerKillHook;
    private final MineHook mineHook;
    private final DamageHook damageHook;
    private final TickHook tickHook;
    private final ApplyHook applyHook;
    private final AppearPredicate appearPredicate;

    /**
     * Copies builder values as they are, so the tags set is the builder's own EnumSet instance
     * rather than a copy.
     */
    protected AbstractAugment(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.rarity = b.rarity;
        this.tags = b.tags;
        this.description = b.description;
        this.icon = b.icon;
        this.stackable = b.stackable;
        this.maxStacks = b.maxStacks;
        this.statHook = b.statHook;
        this.potionHook = b.potionHook;
        this.attackHook = b.attackHook;
        this.killHook = b.killHook;
        this.playerKillHook = b.playerKillHook;
        this.mineHook = b.mineHook;
        this.damageHook = b.damageHook;
        this.tickHook = b.tickHook;
        this.applyHook = b.applyHook;
        this.appearPredicate = b.appearPredicate;
    }

    @Override public String id() { return id; }
    @Override public String name() { return name; }
    @Override public AugmentRarity rarity() { return rarity; }
    @Override public Set<AugmentTag> tags() { return tags; }
    @Override public String description() { return description; }
    @Override public Material icon() { return icon; }
    @Override public boolean stackable() { return stackable; }
    @Override public int maxStacks() { return maxStacks; }

    @Override
    public boolean canAppear(Player player, PlayerData data) {
        // A missing predicate makes the augment eligible for every player and data.
        return appearPredicate == null || appearPredicate.test(player, data);
    }

    @Override
    public void contribute(StatAccumulator acc, int stacks) {
        // Every forwarding method below uses the same null check, so an augment only reacts to the
        // events whose hooks were set.
        if (statHook != null) statHook.apply(acc, stacks);
    }

    @Override
    public void contributePotions(Map<PotionEffectType, Integer> out, int stacks) {
        if (potionHook != null) potionHook.apply(out, stacks);
    }

    @Override
    public void onAttack(EntityDamageByEntityEvent event, Player attacker, int stacks, AugmentServices services) {
        if (attackHook != null) attackHook.run(event, attacker, stacks, services);
    }

    @Override
    public void onKill(EntityDeathEvent event, Player killer, int stacks, AugmentServices services) {
        if (killHook != null) killHook.run(event, killer, stacks, services);
    }

    @Override
    public void onPlayerKill(Player killer, Player victim, int stacks, AugmentServices services) {
        if (playerKillHook != null) playerKillHook.run(killer, victim, stacks, services);
    }

    @Override
    public void onMine(BlockBreakEvent event, Player player, int stacks, AugmentServices services) {
        if (mineHook != null) mineHook.run(event, player, stacks, services);
    }

    @Override
    public void onTakeDamage(EntityDamageEvent event, Player player, int stacks, AugmentServices services) {
        if (damageHook != null) damageHook.run(event, player, stacks, services);
    }

    @Override
    public void onTick(Player player, PlayerData data, int stacks, AugmentServices services) {
        if (tickHook != null) tickHook.run(player, data, stacks, services);
    }

    @Override
    public void onApply(Player player, PlayerData data, int newStacks, AugmentServices services) {
        if (applyHook != null) applyHook.run(player, data, newStacks, services);
    }

    /**
     * The only way to get a Builder; the id is stored as given without validation.
     */
    public static Builder builder(String id) { return new Builder(id); }

    /** Fluent builder for {@link AbstractAugment}. */
    public static final class Builder {
        private final String id;
        /**
         * Defaults used when a setter is never called: SILVER rarity, no tags, empty description,
         * PAPER icon, not stackable and one max stack.
         */
        private String name = "이름 없음";
        private AugmentRarity rarity = AugmentRarity.SILVER;
        private Set<AugmentTag> tags = EnumSet.noneOf(AugmentTag.class);
        private String description = "";
        private Material icon = Material.PAPER;
        private boolean stackable = false;
        private int maxStacks = 1;

        private StatContribution statHook;
        private PotionContribution potionHook;
        private AttackHook attackHook;
        private KillHook killHook;
        private PlayerKillHook playerKillHook;
        private MineHook mineHook;
        private DamageHook damageHook;
        private TickHook tickHook;
        private ApplyHook applyHook;
        private AppearPredicate appearPredicate;

        private Builder(String id) { this.id = id; }

        public Builder name(String name) { this.name = name; return this; }
        public Builder rarity(AugmentRarity rarity) { this.rarity = rarity; return this; }
        public Builder tags(AugmentTag... tags) {
            // EnumSet.copyOf throws on an empty collection, hence the separate empty case;
            // duplicates collapse, e.g. tags(A, A, B) yields {A, B}. Each call replaces the
            // previous set rather than adding to it.
            this.tags = tags.length == 0 ? EnumSet.noneOf(AugmentTag.class) : EnumSet.copyOf(Arrays.asList(tags));
            return this;
        }
        public Builder description(String description) { this.description = description; return this; }
        public Builder icon(Material icon) { this.icon = icon; return this; }
        /**
         * Calling this always marks the augment stackable and clamps the cap to at least 1, e.g.
         * stackable(5) gives 5 while stackable(0) or stackable(-2) gives 1.
         */
        public Builder stackable(int maxStacks) { this.stackable = true; this.maxStacks = Math.max(1, maxStacks); return this; }

        /**
         * Each hook setter replaces any hook set before, so only the last one given is kept;
         * passing null clears it.
         */
        public Builder stat(StatContribution hook) { this.statHook = hook; return this; }
        public Builder potions(PotionContribution hook) { this.potionHook = hook; return this; }
        public Builder onAttack(AttackHook hook) { this.attackHook = hook; return this; }
        public Builder onKill(KillHook hook) { this.killHook = hook; return this; }
        public Builder onPlayerKill(PlayerKillHook hook) { this.playerKillHook = hook; return this; }
        public Builder onMine(MineHook hook) { this.mineHook = hook; return this; }
        public Builder onDamage(DamageHook hook) { this.damageHook = hook; return this; }
        public Builder onTick(TickHook hook) { this.tickHook = hook; return this; }
        public Builder onApply(ApplyHook hook) { this.applyHook = hook; return this; }
        public Builder appearWhen(AppearPredicate predicate) { this.appearPredicate = predicate; return this; }

        /**
         * Each call creates a new augment from the builder's current values; augments built from
         * one builder share its tags set instance.
         */
        public AbstractAugment build() { return new AbstractAugment(this); }
    }
}
