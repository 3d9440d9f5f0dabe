/*
 * Turns the tags on a player's owned augments into synergy bonuses. countTags resolves each owned
 * augment id through the registry and counts tags, and Synergy.tierFor converts a count into a
 * tier, where a tier above zero means the synergy is active. contributePassive feeds stat and
 * potion bonuses into caller-supplied collectors, while the kill, attack and take-damage hooks
 * change the Bukkit event or the players directly. Every public method recounts from the current
 * PlayerData, so no per-player state is cached between calls. The constructor fills the
 * description table before any lookup.
 */
package com.talleren.augmentPvp.synergy;

import com.talleren.augmentPvp.augment.Augment;
import com.talleren.augmentPvp.augment.AugmentRegistry;
import com.talleren.augmentPvp.augment.AugmentServices;
import com.talleren.augmentPvp.augment.AugmentTag;
import com.talleren.augmentPvp.augment.StatAccumulator;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.util.MathUtil;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Evaluates the tag synergy bonuses for a player's current augment loadout.
 */
public final class SynergyManager {

    /**
     * Resolves augment ids from PlayerData into Augment objects. An id the registry does not know
     * contributes no tags.
     */
    private final AugmentRegistry registry;
    /**
     * Display text per tag, filled only by registerDescriptions during construction.
     */
    private final Map<AugmentTag, Synergy> definitions = new EnumMap<>(AugmentTag.class);

    public SynergyManager(AugmentRegistry registry) {
        this.registry = registry;
        registerDescriptions();
    }

    /**
     * Keys the three texts by tag counts 2, 4 and 6, inserted in that order so the LinkedHashMap
     * keeps them ascending. Calling it again for the same tag replaces the earlier entry.
     */
    private void def(AugmentTag tag, String t1, String t2, String t3) {
        Map<Integer, String> m = new LinkedHashMap<>();
        m.put(2, t1);
        m.put(4, t2);
        m.put(6, t3);
        definitions.put(tag, new Synergy(tag, m));
    }

    /**
     * Only the tags listed here get a definition. Passive and event bonuses come from the switch
     * and the hooks below, not from these strings.
     */
    private void registerDescriptions() {
        def(AugmentTag.GLADIATOR, "공격력 +10%", "처치 시 체력 회복", "몬스터에게 추가 피해");
        def(AugmentTag.GAMBLE, "행운 증가", "나쁜 효과 확률 감소", "희귀 보상 확률 대폭 증가");
        def(AugmentTag.HUNTER, "몬스터 추가 피해", "처치 시 추가 전리품", "치명타 강화");
        def(AugmentTag.SURVIVOR, "최대 체력 증가", "받는 피해 감소", "치명타 회피(1회, 쿨타임)");
        def(AugmentTag.ALCHEMIST, "자연 재생 강화", "물약 효과 강화", "받는 디버프 시간 감소");
        def(AugmentTag.MOBILITY, "이동속도 증가", "낙하 피해 감소", "점프력 강화");
        def(AugmentTag.DEFENSE, "방어력 증가", "넉백 저항", "받는 피해 감소");
        def(AugmentTag.FIRE, "화염 저항", "공격 시 점화 확률", "화염 피해 증가");
        def(AugmentTag.LIGHTNING, "공격 시 감전", "번개 확률 증가", "번개 피해 증가");
        def(AugmentTag.NATURE, "허기 감소 완화", "체력 재생", "독/약화 면역");
        def(AugmentTag.ENDER, "낙하 면역", "엔더 진주 쿨타임 감소", "공격 시 순간이동");
        def(AugmentTag.MARKSMAN, "공격 속도 증가", "투사체 추가 피해", "투사체 치명 강화");
        def(AugmentTag.ASSASSIN, "이동속도 증가", "저체력 대상 추가 피해", "처치 시 신속");
        def(AugmentTag.VAMPIRE, "공격력 +6%", "처치 시 체력 대량 회복", "처치 시 완전 회복 · 최대 체력 증가");
        def(AugmentTag.TRICKSTER, "공격 시 대상 발광", "공격 시 감속", "공격 시 약화 추가");
    }

    /** Counts how many owned augments carry each tag. */
    public Map<AugmentTag, Integer> countTags(PlayerData data) {
        Map<AugmentTag, Integer> counts = new EnumMap<>(AugmentTag.class);
        // Iterates the map's keys, so each owned augment counts once per tag however many stacks
        // it has.
        for (String id : data.augmentStacks().keySet()) {
            Augment aug = registry.get(id);
            if (aug == null) continue;
            for (AugmentTag tag : aug.tags()) {
                // merge starts a tag at 1 and adds 1 on each later hit. Tags that never appear are
                // absent rather than mapped to 0.
                counts.merge(tag, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** Maps each tag with at least one qualifying tier to its current active tier. */
    public Map<AugmentTag, Integer> activeTiers(PlayerData data) {
        Map<AugmentTag, Integer> tiers = new EnumMap<>(AugmentTag.class);
        for (Map.Entry<AugmentTag, Integer> e : countTags(data).entrySet()) {
            int tier = Synergy.tierFor(e.getValue());
            // Tags whose count does not reach a tier are left out, so callers can treat "present"
            // as "active".
            if (tier > 0) tiers.put(e.getKey(), tier);
        }
        return tiers;
    }

    public Synergy definition(AugmentTag tag) {
        // Returns null for any tag that registerDescriptions never passed to def.
        return definitions.get(tag);
    }

    // -------------------------------------------------------------------------
    // Passive contributions
    // -------------------------------------------------------------------------

    public void contributePassive(StatAccumulator acc, Map<PotionEffectType, Integer> potions, PlayerData data) {
        Map<AugmentTag, Integer> counts = countTags(data);
        for (Map.Entry<AugmentTag, Integer> e : counts.entrySet()) {
            int tier = Synergy.tierFor(e.getValue());
            // Skips tags whose count is below the first tier, so each case below can assume at
            // least tier 1.
            if (tier <= 0) continue;
            switch (e.getKey()) {
                case GLADIATOR -> { if (tier >= 1) acc.addScalar(Attribute.ATTACK_DAMAGE, 0.10); }
                case SURVIVOR -> { if (tier >= 1) acc.addFlat(Attribute.MAX_HEALTH, 4.0); }
                case MOBILITY -> {
                    // MOBILITY and ASSASSIN both add MOVEMENT_SPEED to the same accumulator, so a
                    // loadout with both gets both contributions.
                    if (tier >= 1) acc.addScalar(Attribute.MOVEMENT_SPEED, 0.10);
                    // merge with Math::max keeps whichever amplifier is higher if another source
                    // already requested this effect. Amplifier 0 is level I.
                    if (tier >= 3) potions.merge(PotionEffectType.JUMP_BOOST, 0, Math::max);
                }
                case DEFENSE -> {
                    if (tier >= 1) acc.addFlat(Attribute.ARMOR, 4.0);
                    if (tier >= 2) acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.3);
                }
                case GAMBLE -> { if (tier >= 1) acc.addFlat(Attribute.LUCK, 2.0); }
                case FIRE -> { if (tier >= 1) potions.merge(PotionEffectType.FIRE_RESISTANCE, 0, Math::max); }
                case NATURE -> { if (tier >= 2) potions.merge(PotionEffectType.REGENERATION, 0, Math::max); }
                case MARKSMAN -> { if (tier >= 1) acc.addScalar(Attribute.ATTACK_SPEED, 0.10); }
                case ASSASSIN -> { if (tier >= 1) acc.addScalar(Attribute.MOVEMENT_SPEED, 0.08); }
                case VAMPIRE -> {
                    if (tier >= 1) acc.addScalar(Attribute.ATTACK_DAMAGE, 0.06);
                    if (tier >= 3) acc.addFlat(Attribute.MAX_HEALTH, 4.0);
                }
                default -> { /* no passive bonus */ }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Event hooks
    // -------------------------------------------------------------------------

    public void onKill(EntityDeathEvent event, Player killer, PlayerData data) {
        // The counts are computed once per kill and shared by every check below.
        Map<AugmentTag, Integer> counts = countTags(data);

        int gladiator = Synergy.tierFor(counts.getOrDefault(AugmentTag.GLADIATOR, 0));
        // Runs before the vampire heal, so at gladiator tier 2 and vampire tier 2 the killer gains
        // 2 and then 6 health, each step capped at max health.
        if (gladiator >= 2) heal(killer, 2.0);

        int hunter = Synergy.tierFor(counts.getOrDefault(AugmentTag.HUNTER, 0));
        if (hunter >= 2) {
            if (MathUtil.chance(0.25)) {
                // Raises the exp the death already drops. On a 25% roll, a 3-exp mob drops 8.
                event.setDroppedExp(event.getDroppedExp() + 5);
            }
        }

        int gamble = Synergy.tierFor(counts.getOrDefault(AugmentTag.GAMBLE, 0));
        if (gamble >= 3 && MathUtil.chance(0.10)) {
            event.getEntity().getWorld().dropItemNaturally(event.getEntity().getLocation(), new ItemStack(Material.DIAMOND));
        }

        int vampire = Synergy.tierFor(counts.getOrDefault(AugmentTag.VAMPIRE, 0));
        // Tier 3 sets health straight to max and skips the 6-point heal through the else branch.
        if (vampire >= 3) {
            killer.setHealth(maxHealth(killer));
        } else if (vampire >= 2) {
            heal(killer, 6.0);
        }
    }

    public void onPlayerKill(Player killer, Player victim, PlayerData data) {
        Map<AugmentTag, Integer> counts = countTags(data);

        int gladiator = Synergy.tierFor(counts.getOrDefault(AugmentTag.GLADIATOR, 0));
        if (gladiator >= 2) heal(killer, 2.0);

        Location loc = victim.getLocation();

        // Player deaths have no dropped-exp field to raise, so the bonus is spawned as an orb.
        int hunter = Synergy.tierFor(counts.getOrDefault(AugmentTag.HUNTER, 0));
        // The null-world check keeps both world-dependent bonuses from running when the victim's
        // location has no world.
        if (hunter >= 2 && MathUtil.chance(0.25) && loc.getWorld() != null) {
            loc.getWorld().spawn(loc, ExperienceOrb.class).setExperience(5);
        }

        int gamble = Synergy.tierFor(counts.getOrDefault(AugmentTag.GAMBLE, 0));
        if (gamble >= 3 && MathUtil.chance(0.10) && loc.getWorld() != null) {
            loc.getWorld().dropItemNaturally(loc, new ItemStack(Material.DIAMOND));
        }

        int vampire = Synergy.tierFor(counts.getOrDefault(AugmentTag.VAMPIRE, 0));
        if (vampire >= 3) {
            killer.setHealth(maxHealth(killer));
        } else if (vampire >= 2) {
            heal(killer, 6.0);
        }
    }

    public void onAttack(EntityDamageByEntityEvent event, Player attacker, PlayerData data) {
        // Each multiplier below applies to the damage left by the ones before it. For example, 10
        // damage to a monster at gladiator tier 3 and hunter tier 1 becomes 12 and then 13.2.
        Map<AugmentTag, Integer> counts = countTags(data);

        int gladiator = Synergy.tierFor(counts.getOrDefault(AugmentTag.GLADIATOR, 0));
        if (gladiator >= 3 && event.getEntity() instanceof Monster) {
            event.setDamage(event.getDamage() * 1.20);
        }

        int hunter = Synergy.tierFor(counts.getOrDefault(AugmentTag.HUNTER, 0));
        if (hunter >= 1 && event.getEntity() instanceof Monster) {
            event.setDamage(event.getDamage() * 1.10);
        }

        int marksman = Synergy.tierFor(counts.getOrDefault(AugmentTag.MARKSMAN, 0));
        if (marksman >= 2 && event.getDamager() instanceof Projectile) {
            // The bonus scales with the tier: tier 2 multiplies by 1.2 and tier 3 by 1.3. It
            // applies only when the damager entity itself is a projectile.
            event.setDamage(event.getDamage() * (1.0 + 0.10 * marksman));
        }

        int assassin = Synergy.tierFor(counts.getOrDefault(AugmentTag.ASSASSIN, 0));
        if (assassin >= 2 && event.getEntity() instanceof LivingEntity le) {
            double max = le.getAttribute(Attribute.MAX_HEALTH) != null
                    ? le.getAttribute(Attribute.MAX_HEALTH).getValue() : le.getHealth();
            // Health is read before this hit lands, so the target must already be at or under half
            // its max health.
            if (le.getHealth() <= max * 0.5) {
                event.setDamage(event.getDamage() * 1.20);
            }
        }

        int trickster = Synergy.tierFor(counts.getOrDefault(AugmentTag.TRICKSTER, 0));
        if (trickster >= 1 && event.getEntity() instanceof LivingEntity tle) {
            // Durations are in ticks: 60 is three seconds and 40 is two seconds at the normal 20
            // ticks per second. Higher tiers add effects on top of the lower ones.
            tle.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 60, 0));
            if (trickster >= 2) tle.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
            if (trickster >= 3) tle.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0));
        }
    }

    public boolean onTakeDamage(EntityDamageEvent event, Player player, PlayerData data, AugmentServices services) {
        Map<AugmentTag, Integer> counts = countTags(data);

        int survivor = Synergy.tierFor(counts.getOrDefault(AugmentTag.SURVIVOR, 0));
        if (survivor >= 2) {
            // Applied before the fall reduction, so 10 fall damage at survivor tier 2 and mobility
            // tier 2 becomes 9 and then 4.5.
            event.setDamage(event.getDamage() * 0.90);
        }

        int mobility = Synergy.tierFor(counts.getOrDefault(AugmentTag.MOBILITY, 0));
        if (mobility >= 2 && event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setDamage(event.getDamage() * 0.5);
        }

        // Survivor tier 3: fatal-hit protection on its own cooldown, skipped while the shared
        // cheat-death lock is active and setting that lock when it triggers.
        if (survivor >= 3 && player.getHealth() - event.getFinalDamage() <= 0) {
            // The lock is checked first, and && short-circuits, so while the lock is active tryUse
            // is never called for the synergy_survivor key.
            if (!services.cooldowns().isOnCooldown(player.getUniqueId(), AugmentRegistry.CHEAT_DEATH_LOCK)
                    && services.cooldowns().tryUse(player.getUniqueId(), "synergy_survivor", 120_000L)) {
                event.setCancelled(true);
                // Cancelling the event drops the hit, then health is set to 6, or to max health if
                // that is lower.
                player.setHealth(Math.min(maxHealth(player), 6.0));
                // Absorption amplifier 1 lasts 200 ticks and weakness amplifier 0 lasts 100 ticks.
                player.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 200, 1));
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
                // Sets the shared lock so that, for the lock's duration, this save is skipped and
                // the lock is also visible to other code that checks it.
                services.cooldowns().setCooldown(player.getUniqueId(), AugmentRegistry.CHEAT_DEATH_LOCK, AugmentRegistry.CHEAT_DEATH_LOCK_MS);
                // true tells the caller this hit was cancelled by the save. Every other path
                // returns false, even when damage was reduced.
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static double maxHealth(Player p) {
        AttributeInstance inst = p.getAttribute(Attribute.MAX_HEALTH);
        // Falls back to 20.0 when the player has no max-health attribute instance.
        return inst == null ? 20.0 : inst.getValue();
    }

    private static void heal(LivingEntity entity, double amount) {
        double max = entity.getAttribute(Attribute.MAX_HEALTH) != null
                ? entity.getAttribute(Attribute.MAX_HEALTH).getValue() : 20.0;
        // Caps the result at max health, so healing a player already at max leaves health
        // unchanged.
        entity.setHealth(Math.min(max, entity.getHealth() + amount));
    }
}
