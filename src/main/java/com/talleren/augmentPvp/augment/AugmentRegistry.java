/*
 * Builds the catalogue of augments for a PvP game mode. The constructor calls registerDefaults,
 * which adds the base set and then the PvP, arena, custom, special and random-box groups. Each
 * entry is an AbstractAugment built with some of the stat, onApply, onAttack, onDamage, onKill,
 * onPlayerKill and onTick hooks, which receive the player, a stack count and an AugmentServices
 * handle. The hooks change Bukkit damage events, potion effects, attributes and inventories
 * directly, and use sv.cooldowns(), keyed by player UUID and a string, both as rate limits and as
 * timed flags such as in_combat, deaths_door_active or dark_aura. Private static helpers at the
 * end hold shared logic: target filtering for area effects, the cheat-death lock that every revive
 * augment goes through, deferred lifesteal, scheduled removal of attribute modifiers, and the
 * temporary sky arena.
 */
package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import com.talleren.augmentPvp.util.TextUtil;

import io.papermc.paper.datacomponent.item.ResolvableProfile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * 증강 정의 등록.
 *
 * Holds the augment definitions. Each one is built from an id, display data and event hooks, and
 * is registered through add. Durations passed to PotionEffect are in ticks (20 per second), and
 * cooldown lengths passed to tryUse are in milliseconds.
 *
 * The runtime state maps are static, so they are shared by every registry instance, and
 * cleanupSpawned on any instance clears them all.
 *
 * comboState is static and keyed by player UUID, so combo counts persist across instances of this
 * registry.
 *
 * Per-player state for several augments lives in static concurrent maps keyed by UUID, so it is
 * shared by every registration below rather than held per augment instance.
 *
 * Static per-player state, keyed by player UUID; concurrent maps allow access off the main thread,
 * but the entity calls below still run on it.
 */
public final class AugmentRegistry {

    /**
     * Insertion order follows the order of add calls, so all() lists augments in registration
     * order; re-adding an existing id replaces its value but keeps the entry's original position.
     */
    private final Map<String, Augment> augments = new LinkedHashMap<>();

    // ---- 증강별 런타임 상태 ------------------------------------------------
    // 플레이어별 연격 상태: [0] = 현재 타수, [1] = 마지막 공격 시각(ms)
    private static final Map<UUID, long[]> comboState = new ConcurrentHashMap<>();
    /** 바위 피부 연속 스택(전투 중). */
    private static final Map<UUID, Integer> stoneSkinStacks = new ConcurrentHashMap<>();
    /** 암흑의 탄생 카운터. */
    private static final Map<UUID, Integer> darkBirthHits = new ConcurrentHashMap<>();
    /**
     * Written by spawnCowboyHorse and read by tickCowboy; when tickCowboy finds the horse gone,
     * removing the entry is what marks the loss and starts the respawn delay.
     */
    private static final Map<UUID, UUID> cowboyHorse = new ConcurrentHashMap<>();   // 카우보이 주문 소환마
    /**
     * spawnClone removes and despawns the previous clone before storing the new one, so each
     * player has at most one tracked clone.
     */
    private static final Map<UUID, UUID> cloneEntities = new ConcurrentHashMap<>();   // 분신 엔티티
    /**
     * Counts consecutive qualifying ticks, not kills; tickNaturalist removes the entry as soon as
     * the player stops sneaking or leaves tall plants, so the count restarts from one.
     */
    private static final Map<UUID, Integer> naturalistStacks = new ConcurrentHashMap<>();   // 자연주의자 은신 스택
    /** 나서스 처치 스택. */
    private static final Map<UUID, Integer> nasusStacks = new ConcurrentHashMap<>();   // 나서스 악의 중첩
    /**
     * Key is the entity UUID, a space and the namespaced key, so the same modifier key on two
     * different entities gets two independent pending removals.
     */
    private static final Map<String, BukkitTask> modifierRemovals = new ConcurrentHashMap<>();   // 시간제 속성 수정자의 예약된 제거
    /** 진실의 방에 들어가 있는 플레이어. */
    private static final Set<UUID> truthRoomBusy = ConcurrentHashMap.newKeySet();   // 진실의 방에 들어가 있는 플레이어

    /** 랜덤 박스 상자 id → 부여할 등급. */
    private static final Map<String, AugmentRarity> RANDOM_BOX_REWARD = Map.of(
            "random_gold", AugmentRarity.GOLD,
            "random_prism", AugmentRarity.PRISM);
    /**
     * A key set of a Map.of map, so it cannot be modified and holds exactly the two random box
     * ids.
     */
    public static final Set<String> RANDOM_BOX_IDS = RANDOM_BOX_REWARD.keySet();

    /**
     * Equals the id of the hook-less gold_rush entry registered in registerDefaults, so other code
     * can test for it without repeating the string.
     */
    public static final String GOLD_RUSH_ID = "gold_rush";

    /**
     * Key name under the plugin namespace; spawnClone stores the owner's UUID string under it on
     * the mannequin, which marks the entity as a clone and records whose it is.
     */
    public static final String CLONE_KEY = "clone_owner";

    /**
     * dropFreedomBarrel stores the dropping player's UUID string under this key on the honey
     * bottle, so the item carries who dropped it.
     */
    public static final String FREEDOM_KEY = "freedom_barrel";

    /**
     * giveBanishStar sets this key to the string 1 on the nether star; no hook in this registry
     * reacts to the item being used.
     */
    public static final String BANISH_KEY = "banish_star";

    /**
     * Cooldown key shared by every revive augment through tryCheatDeath; while it is active no
     * revive can fire, whichever augment it belongs to.
     */
    public static final String CHEAT_DEATH_LOCK = "cheat_death_lock";
    /**
     * 20 seconds in milliseconds; for example, after a revive at t = 0 a second revive augment hit
     * by a lethal blow at t = 15 s is refused even if its own cooldown is ready.
     */
    public static final long CHEAT_DEATH_LOCK_MS = 20000L;

    /**
     * Key part of the attack speed modifier; setNoAttackCooldown looks it up by key part only,
     * ignoring the namespace.
     */
    private static final String NO_ATTACK_COOLDOWN_KEY = "deaths_door_frenzy";

    /** 랜덤 박스 계열이면 true. */
    public static boolean isRandomBox(String id) {
        // The null check matters because a Map.of map throws NullPointerException from
        // containsKey(null) instead of returning false.
        return id != null && RANDOM_BOX_REWARD.containsKey(id);
    }

    /** 랜덤 박스의 부여 등급(아니면 null). */
    public static AugmentRarity randomBoxReward(String id) {
        // Returns GOLD for random_gold and PRISM for random_prism, and null for every other id,
        // including null itself for the same reason as isRandomBox.
        return id == null ? null : RANDOM_BOX_REWARD.get(id);
    }

    public AugmentRegistry() {
        // Each instance registers the full default set into its own map, while the static runtime
        // maps below are shared across instances.
        registerDefaults();
    }

    public void add(final Augment augment) {
        // There is no duplicate check: adding an augment whose id already exists silently replaces
        // the earlier definition.
        augments.put(augment.id(), augment);
    }

    public Augment get(final String id) {
        // Unknown ids and null both yield null; the explicit null branch keeps the lookup from
        // relying on how the map treats a null key.
        return id == null ? null : augments.get(id);
    }

    /** 등록된 모든 증강 (불변 뷰). */
    public Collection<Augment> all() {
        // A live read-only view, so augments added later show up in it, but callers cannot remove
        // or replace entries through it.
        return Collections.unmodifiableCollection(augments.values());
    }

    public int size() {
        return augments.size();
    }

    /** 소환된 클론·말 엔티티를 제거하고 모든 런타임 상태를 비운다. */
    public void cleanupSpawned() {
        // Bukkit.getEntity returns null for entities that are not loaded; those are skipped here
        // but their map entries are still dropped by the clear that follows.
        for (UUID id : cloneEntities.values()) {
            Entity e = Bukkit.getEntity(id);
            if (e != null) {
                e.remove();
            }
        }
        cloneEntities.clear();
        // Same pattern as for clones: loaded horses are removed from the world, unloaded ones are
        // just forgotten.
        for (UUID id : cowboyHorse.values()) {
            Entity e = Bukkit.getEntity(id);
            if (e != null) {
                e.remove();
            }
        }
        cowboyHorse.clear();
        // Clearing the stack and counter maps makes every stacking augment start again from zero
        // for all players.
        stoneSkinStacks.clear();
        darkBirthHits.clear();
        naturalistStacks.clear();
        nasusStacks.clear();
        truthRoomBusy.clear();
        // Combo timestamps go too, so the next hit after cleanup starts a fresh combo at one.
        comboState.clear();
    }

    // ---------------- 기본 증강 ----------------

    private void registerDefaults() {
        // The stat hook ignores the stack count s, so this bonus is a fixed 20% max health plus 8
        // armor and 4 toughness.
        add(AbstractAugment.builder("armadillo").name("아르마딜로").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR).icon(Material.ARMADILLO_SCUTE)
                .description("최대 체력이 <aqua>20%</aqua> 증가하고 방어력을 얻습니다.")
                .stat((acc, s) -> {
                    acc.addScalar(Attribute.MAX_HEALTH, 0.20);
                    acc.addFlat(Attribute.ARMOR, 8.0);
                    acc.addFlat(Attribute.ARMOR_TOUGHNESS, 4.0);
                }).build());

        add(AbstractAugment.builder("beast").name("야수성").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.MOBILITY).icon(Material.WITHER_SKELETON_SKULL)
                .description("방어구 수치가 낮을수록 공격력과 이동속도가 크게 증가합니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.05))
                .onAttack((e, p, s, sv) -> {
                    // Armor falls back to 0 when the attribute is missing, which gives the full
                    // bonus.
                    double armor = attr(p, Attribute.ARMOR, 0);
                    // Fraction of 20 armor the player lacks: 0 armor gives 1.0, 10 armor gives
                    // 0.5, and anything above 20 would go negative but is clamped to 0.
                    double missing = MathUtil.clamp((20.0 - armor) / 20.0, 0, 1);
                    // At most 1.6 at zero armor; for example with 10 armor the multiplier is 1.3,
                    // so an 8 damage hit becomes 10.4.
                    double mult = 1.0 + missing * 0.6;
                    e.setDamage(e.getDamage() * mult);
                }).build());

        // The bonus is a flat 4 added after whatever damage the event already carries, while the
        // stat hook cuts max health by 30%.
        add(AbstractAugment.builder("glass_cannon").name("유리 대포").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.GAMBLE).icon(Material.GLASS)
                .description("최대 체력이 <red>30%</red> 감소하지만, 공격이 <yellow>확정적으로 2칸(4)</yellow>의 추가 피해를 줍니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MAX_HEALTH, -0.30))
                .onAttack((e, p, s, sv) -> e.setDamage(e.getDamage() + 4.0)).build());

        add(AbstractAugment.builder("lightning_pact").name("번개의 계약").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.LIGHTNING, AugmentTag.GLADIATOR).icon(Material.LIGHTNING_ROD)
                .description("공격 시 <yellow>18%</yellow> 확률로 대상에게 번개를 내립니다.")
                .onAttack((e, p, s, sv) -> {
                    // Only living targets can be struck, so hits on other damageable entities end
                    // the hook before any roll.
                    if (!(e.getEntity() instanceof LivingEntity target)) return;
                    // The chance roll comes before the cooldown check, so the 1.5 second cooldown
                    // is only spent on hits that actually win the 18% roll.
                    if (!MathUtil.chance(0.18)) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "lightning_pact", 1500L)) return;
                    // An effect-only strike: it draws lightning without its own fire or damage,
                    // and the real damage is the fixed 6 below, credited to the player.
                    target.getWorld().strikeLightningEffect(target.getLocation());
                    target.damage(6.0, p);
                }).build());

        add(AbstractAugment.builder("undying").name("불사의 의지").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.SURVIVOR, AugmentTag.DEFENSE).icon(Material.TOTEM_OF_UNDYING)
                .description("치명적인 피해를 받으면 체력 1로 생존합니다. <gray>(쿨타임 90초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Uses final damage after armor and effects; any hit the player survives
                    // returns here without touching the revive cooldown.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    // tryCheatDeath refuses while the shared revive lock is active and otherwise
                    // spends this augment's 90 second cooldown.
                    if (!tryCheatDeath(p, "undying", 90_000L, sv)) return;
                    // The hit is cancelled first, then health is set to 1, so the player ends the
                    // event at exactly one health point regardless of the previous value.
                    e.setCancelled(true);
                    p.setHealth(1.0);
                    // Regeneration II for 5 seconds and Absorption II for 10 seconds, counted in
                    // ticks.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 200, 1));
                    reviveWeakness(p);
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.TOTEM_OF_UNDYING, sv);
                }).build());

        add(AbstractAugment.builder("time_warp").name("시간 왜곡").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GAMBLE, AugmentTag.MOBILITY).icon(Material.CLOCK)
                .description("공격 시 <yellow>20%</yellow> 확률로 주변 <red>적</red>에게 강한 감속을 부여합니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!MathUtil.chance(0.20)) return;
                    // Slowness III (amplifier 2) for 4 seconds, spread to valid targets within 6
                    // blocks of the attacker rather than around the target.
                    debuffAura(p, 6.0, sv, new PotionEffect(PotionEffectType.SLOWNESS, 80, 2));
                }).build());

        // Registered without hooks; this entry only carries display data and its id.
        add(AbstractAugment.builder("gold_rush").name("황금 러시").rarity(AugmentRarity.PRISM)
                .icon(Material.GOLD_BLOCK)
                .description("선택하면 <gold>골드</gold> 등급의 <yellow>무작위 증강 2개</yellow>를 대신 지급받습니다.")
                .build());

        // The only hook hands out the star on apply; the right-click launch described in the text
        // is not part of this registration.
        add(AbstractAugment.builder("sky_banish").name("하늘로 추방").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.TRICKSTER, AugmentTag.ENDER).icon(Material.FIREWORK_ROCKET)
                .description("<light_purple>추방의 별</light_purple>을 지급합니다. 별을 든 채 <red>상대</red>를 <yellow>우클릭</yellow>하면 상대에게 <aqua>물양동이</aqua>를 주고 <white>하늘(Y255)</white>로 날려버립니다. <gray>(1회용)</gray>")
                .onApply((p, d, ns, sv) -> giveBanishStar(p, sv))
                .build());

        // Heals 2 health points (one heart) on every kill the onKill hook reports, with no filter
        // on the victim type.
        add(AbstractAugment.builder("blood_absorb").name("피의 흡수").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR).icon(Material.REDSTONE)
                .description("몹을 처치하면 체력을 <red>2</red> 회복합니다.")
                .onKill((e, p, s, sv) -> heal(p, 2.0)).build());

        // 25% of the damage the event holds when this hook runs; lifesteal applies it one tick
        // later and skips it entirely during the deaths_door or undying_rage states.
        add(AbstractAugment.builder("sanguine_edge").name("피의 칼날").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.VAMPIRE, AugmentTag.GLADIATOR).icon(Material.REDSTONE)
                .description("가한 피해의 <red>25%</red>만큼 체력을 흡수합니다.")
                .onAttack((e, p, s, sv) -> lifesteal(p, e.getDamage() * 0.25, sv)).build());

        add(AbstractAugment.builder("disrupt").name("교란").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.TRICKSTER, AugmentTag.ASSASSIN).icon(Material.FERMENTED_SPIDER_EYE)
                .description("공격 시 대상에게 <green>약화</green>와 <gray>감속</gray>을 걸고 <yellow>25%</yellow> 확률로 <dark_purple>혼란</dark_purple>시킵니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    le.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 40, 0));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0));
                    if (MathUtil.chance(0.25)) le.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 80, 0));
                }).build());

        add(AbstractAugment.builder("brand_shot").name("낙인 사격").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.TRICKSTER).icon(Material.SPECTRAL_ARROW)
                .description("<aqua>투사체</aqua> 명중 시 대상을 <gray>발광·감속·중독</gray>시키고 피해가 <yellow>+20%</yellow> 증가합니다.")
                .onAttack((e, p, s, sv) -> {
                    // Melee hits return here; only damage delivered by a projectile gets the mark.
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    e.setDamage(e.getDamage() * 1.2);
                    le.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0));
                }).build());

        // Scales with stacks up to 3: one stack adds a 0.10 scalar, three stacks add 0.30.
        add(AbstractAugment.builder("swift_feet").name("신속한 발").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY).icon(Material.FEATHER).stackable(3)
                .description("이동속도가 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.10 * s)).build());

        add(AbstractAugment.builder("fall_adapt").name("낙하 적응").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.SURVIVOR).icon(Material.PHANTOM_MEMBRANE)
                .description("낙하 피해가 <aqua>70%</aqua> 감소합니다.")
                .onDamage((e, p, s, sv) -> {
                    // Fall damage is kept at 30%, so a 10 damage fall deals 3; other causes pass
                    // unchanged.
                    if (e.getCause() == DamageCause.FALL) e.setDamage(e.getDamage() * 0.30);
                }).build());

        // Two flat health per stack, so the cap of five stacks adds 10 health (five hearts).
        add(AbstractAugment.builder("toughness").name("강인함").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.SURVIVOR).icon(Material.APPLE).stackable(5)
                .description("최대 체력이 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.MAX_HEALTH, 2.0 * s)).build());

        // One flat attack damage per stack, up to five.
        add(AbstractAugment.builder("sharpness").name("날카로움").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GLADIATOR).icon(Material.IRON_SWORD).stackable(5)
                .description("근접 공격력이 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ATTACK_DAMAGE, 1.0 * s)).build());

        // Multiplier shrinks by 0.05 per stack: three stacks give 0.85, so a 10 damage hit becomes
        // 8.5.
        add(AbstractAugment.builder("tough_skin").name("단단한 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE).icon(Material.LEATHER_CHESTPLATE).stackable(3)
                .description("받는 피해가 중첩당 <aqua>5%</aqua> 감소합니다. <gray>(중첩 가능)</gray>")
                .onDamage((e, p, s, sv) -> e.setDamage(e.getDamage() * (1.0 - 0.05 * s))).build());

        // Same deferred lifesteal path as sanguine_edge, at 12% of the event damage.
        add(AbstractAugment.builder("bloodletting").name("방혈").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.VAMPIRE).icon(Material.GHAST_TEAR)
                .description("가한 피해의 <red>12%</red>만큼 체력을 흡수합니다.")
                .onAttack((e, p, s, sv) -> lifesteal(p, e.getDamage() * 0.12, sv)).build());

        // Mining Fatigue II for 3 seconds on a 25% roll, and only for living targets.
        add(AbstractAugment.builder("sapping_strike").name("무력화 타격").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.GLADIATOR).icon(Material.COBWEB)
                .description("공격 시 <yellow>25%</yellow> 확률로 대상의 <gray>공격 속도</gray>를 떨어뜨립니다. <gray>(채굴 피로)</gray>")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    if (MathUtil.chance(0.25)) le.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 60, 1));
                }).build());

        // Two kill paths: onKill gets a death event and doubles its dropped experience, while
        // onPlayerKill only has the victim and so spawns a separate 4-point orb there.
        add(AbstractAugment.builder("soul_harvest").name("영혼 수확").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ENDER).icon(Material.SOUL_LANTERN)
                .description("처치 시 <yellow>40%</yellow> 확률로 추가 경험치와 체력을 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    if (!MathUtil.chance(0.4)) return;
                    // Doubling works on the event's own value, so a mob that drops 0 experience
                    // still drops 0.
                    e.setDroppedExp(e.getDroppedExp() * 2);
                    heal(p, 1.5);
                })
                .onPlayerKill((p, v, s, sv) -> {
                    if (!MathUtil.chance(0.4)) return;
                    dropExp(v.getLocation(), 4);
                    heal(p, 1.5);
                }).build());

        // Cancels all fall damage outright instead of reducing it.
        add(AbstractAugment.builder("ender_step").name("엔더 이동").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ENDER, AugmentTag.MOBILITY).icon(Material.ENDER_PEARL)
                .description("낙하 피해에 면역이며, 공격 시 <yellow>15%</yellow> 확률로 대상 뒤로 순간이동합니다.")
                .onDamage((e, p, s, sv) -> {
                    if (e.getCause() == DamageCause.FALL) e.setCancelled(true);
                })
                .onAttack((e, p, s, sv) -> {
                    if (!MathUtil.chance(0.15)) return;
                    if (!(e.getEntity() instanceof LivingEntity target)) return;
                    // Target location moved 1.2 blocks against the target's facing, so the player
                    // lands just behind it.
                    Location behind = target.getLocation().clone().add(
                            target.getLocation().getDirection().multiply(-1.2));
                    // Pitch is kept from the player and yaw taken from the target, so the player
                    // ends up facing the same way as the target, looking at its back.
                    behind.setPitch(p.getLocation().getPitch());
                    behind.setYaw(target.getLocation().getYaw());
                    p.teleport(behind);
                    EntityUtil.particleAt(behind, Particle.PORTAL, 20);
                }).build());

        // Reflects 30% of the final damage through reflectMelee, which ignores projectiles and
        // shares the 200 ms reflect_guard cooldown.
        add(AbstractAugment.builder("thorns_aura").name("가시 오라").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE).icon(Material.CACTUS)
                .description("근접 피해를 받으면 공격자에게 <red>30%</red>를 반사합니다.")
                .onDamage((e, p, s, sv) -> reflectMelee(e, p, e.getFinalDamage() * 0.3, sv)).build());

        // Heals 15% of the event damage straight away through heal rather than through the
        // deferred lifesteal helper.
        add(AbstractAugment.builder("vampiric_strike").name("흡혈 강타").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR).icon(Material.GHAST_TEAR)
                .description("가한 피해의 <red>15%</red>만큼 체력을 흡수합니다.")
                .onAttack((e, p, s, sv) -> heal(p, e.getDamage() * 0.15)).build());

        // Slowness II for 3 seconds on a 30% roll.
        add(AbstractAugment.builder("frost_bite").name("서리 물기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.NATURE, AugmentTag.GAMBLE).icon(Material.PACKED_ICE)
                .description("공격 시 <yellow>30%</yellow> 확률로 대상을 얼려 감속시킵니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    if (MathUtil.chance(0.3)) le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                }).build());

        add(AbstractAugment.builder("flame_brand").name("화염 낙인").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.FIRE, AugmentTag.GLADIATOR).icon(Material.FLINT_AND_STEEL)
                .description("공격 시 대상을 <gold>3초</gold> 동안 불태웁니다.")
                .onAttack((e, p, s, sv) -> {
                    // 60 ticks is 3 seconds of burning; setFireTicks overwrites any remaining burn
                    // time rather than adding to it.
                    if (e.getEntity() instanceof LivingEntity le) le.setFireTicks(60);
                }).build());

        add(AbstractAugment.builder("second_wind").name("재기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR).icon(Material.GOLDEN_APPLE)
                .description("체력이 30% 이하로 떨어지면 재생 효과를 얻습니다. <gray>(쿨타임 30초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Health the player would have after this hit, using the final damage figure.
                    double after = p.getHealth() - e.getFinalDamage();
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    // Only a hit that leaves the player alive and at or under 30% triggers; with
                    // 20 max health and 10 health, a 5 damage hit leaves 5, which is under 6 and
                    // fires. The cooldown is checked last so it is only spent when the threshold
                    // is met.
                    if (after > 0 && after <= max * 0.3 && sv.cooldowns().tryUse(p.getUniqueId(), "second_wind", 30_000L)) {
                        // Regeneration II for 6 seconds.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 120, 1));
                    }
                }).build());

        add(AbstractAugment.builder("quick_reflex").name("순간 반사").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.DEFENSE).icon(Material.RABBIT_FOOT)
                .description("<yellow>15%</yellow> 확률로 피해를 완전히 회피합니다.")
                .onDamage((e, p, s, sv) -> {
                    // A successful 15% roll cancels the whole event, so no damage and no other
                    // on-hit effects from this event apply.
                    if (MathUtil.chance(0.15)) {
                        e.setCancelled(true);
                        EntityUtil.particle(p, Particle.CLOUD, 10);
                    }
                }).build());

        add(AbstractAugment.builder("mob_slayer").name("몹 학살자").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.HUNTER, AugmentTag.GLADIATOR).icon(Material.DIAMOND_SWORD)
                .description("적대적 몹에게 <yellow>25%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // Monster covers hostile mobs only; players and passive mobs take the normal
                    // damage.
                    if (e.getEntity() instanceof Monster) e.setDamage(e.getDamage() * 1.25);
                }).build());

        // Replaces all four armor slots and hands over a sword; the previous armor pieces are
        // given back through displaceThenEquip.
        add(AbstractAugment.builder("diamond_loadout").name("다이아몬드 완전무장").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.GLADIATOR).icon(Material.DIAMOND_CHESTPLATE)
                .description("<aqua>다이아몬드 갑옷 풀세트</aqua>와 <yellow>다이아몬드 검</yellow>을 즉시 지급합니다.")
                .onApply((p, d, ns, sv) -> giveDiamondLoadout(p)).build());

        // Two flat armor per stack, so the cap of four stacks adds 8 armor.
        add(AbstractAugment.builder("iron_skin").name("무쇠 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE).icon(Material.IRON_INGOT).stackable(4)
                .description("방어력이 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ARMOR, 2.0 * s)).build());

        add(AbstractAugment.builder("vitality").name("활력").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.SURVIVOR, AugmentTag.NATURE).icon(Material.GLISTERING_MELON_SLICE)
                .description("배부를 때 서서히 체력이 회복됩니다.")
                .onTick((p, d, s, sv) -> {
                    // Heals half a health point per tick call whenever food is 18 or more; the
                    // real rate depends on how often the tick hooks are invoked.
                    if (p.getFoodLevel() >= 18) heal(p, 0.5);
                }).build());

        add(AbstractAugment.builder("leech_fang").name("거머리 송곳니").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.VAMPIRE, AugmentTag.ASSASSIN).icon(Material.SPIDER_EYE)
                .description("체력이 <red>50% 이하</red>인 대상을 공격하면 체력 <green>2</green>를 회복합니다.")
                .onAttack((e, p, s, sv) -> {
                    // Uses maxHealthOf, which falls back to current health when the attribute is
                    // missing; with 20 max health the target must be at 10 or below.
                    if (e.getEntity() instanceof LivingEntity le && le.getHealth() <= maxHealthOf(le) * 0.5) {
                        lifesteal(p, 2.0, sv);
                    }
                }).build());

        add(AbstractAugment.builder("caltrops").name("마름쇠").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.DEFENSE).icon(Material.TRIPWIRE_HOOK)
                .description("근접 피해를 받으면 <yellow>35%</yellow> 확률로 공격자를 <gray>감속</gray>시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    // Damage not caused by an entity, such as fire or falls, is ignored.
                    if (!(e instanceof EntityDamageByEntityEvent byEntity)) return;
                    // Projectile hits are skipped even when a player fired them, so only direct
                    // melee counts.
                    if (byEntity.getDamager() instanceof Projectile) return;
                    Entity damager = byEntity.getDamager();
                    // The player cannot slow themselves, and the 35% roll is made only once a
                    // living attacker is known.
                    if (damager instanceof LivingEntity attacker && attacker != p && MathUtil.chance(0.35)) {
                        attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                    }
                }).build());

        // 0.04 per stack, up to 0.12 at three stacks.
        add(AbstractAugment.builder("sugar_rush").name("설탕 러시").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MOBILITY).icon(Material.SUGAR).stackable(3)
                .description("이동속도가 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.04 * s)).build());

        add(AbstractAugment.builder("berserker_edge").name("광란의 칼날").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GLADIATOR).icon(Material.NETHERITE_SWORD)
                .description("근접 명중 시 <yellow>광란</yellow>이 쌓여 잠시 공격 속도가 크게 오릅니다. <gray>(최대 3중첩, 전투가 멈추면 사라짐)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // The damager must be the player entity itself, which excludes projectiles and
                    // any indirect source.
                    if (e.getDamager() != p) return;
                    PotionEffect cur = p.getPotionEffect(PotionEffectType.HASTE);
                    // 현재 단계에서 한 단계씩 올리며 최대 3단계(증폭 2)까지
                    int amp = cur != null ? Math.min(cur.getAmplifier() + 1, 2) : 0;
                    // Lasts 70 ticks (3.5 s): each hit re-applies it one level higher, so hits
                    // keep it climbing to level III, and a pause longer than 3.5 s lets it expire
                    // so the next hit starts again at level I.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 70, amp, true, false, true));
                }).build());

        add(AbstractAugment.builder("smoke_veil").name("연막").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.MOBILITY).icon(Material.INK_SAC)
                .description("피해를 받으면 <yellow>18%</yellow> 확률로 잠시 <gray>투명</gray>해지고 신속을 얻습니다. <gray>(쿨타임 12초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // The 18% roll is made first so the 12 second cooldown is spent only when the
                    // veil actually triggers.
                    if (!MathUtil.chance(0.18)) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "smoke_veil", 12_000L)) return;
                    // Invisibility and Speed II both last 2 seconds.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
                    EntityUtil.particle(p, Particle.SMOKE, 20);
                }).build());

        add(AbstractAugment.builder("keen_eye").name("예리한 눈").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.HUNTER).icon(Material.SPYGLASS)
                .description("체력이 절반 이하인 대상에게 <yellow>30%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // Falls back to current health when there is no max health attribute, which
                    // makes the half-health test below fail for any target with positive health.
                    double max = le.getAttribute(Attribute.MAX_HEALTH) != null
                            ? le.getAttribute(Attribute.MAX_HEALTH).getValue() : le.getHealth();
                    // With 20 max health the target must be at 10 or below for the 30% bonus.
                    if (le.getHealth() <= max * 0.5) e.setDamage(e.getDamage() * 1.3);
                }).build());

        add(AbstractAugment.builder("regeneration_core").name("재생의 핵").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR, AugmentTag.NATURE).icon(Material.TOTEM_OF_UNDYING)
                .description("전투 중이 아닐 때 체력이 빠르게 회복됩니다.")
                .onTick((p, d, s, sv) -> {
                    // in_combat is read as a timed flag; while it is active no healing happens at
                    // all.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "in_combat")) return;
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    // Heals one health point per tick call until full, with a single heart
                    // particle each time.
                    if (p.getHealth() < max) {
                        heal(p, 1.0);
                        EntityUtil.particle(p, Particle.HEART, 1);
                    }
                }).build());

        // These calls run after the base set, so their augments come later in registration order
        // and in all().
        registerPvpAugments();
        registerArenaAugments();
        registerCustomAugments();
        registerSpecialAugments();
        registerRandomBoxes();
    }

    // ================= 무작위 지급 =================

    private void registerRandomBoxes() {
        // Offered at GOLD rarity, while RANDOM_BOX_REWARD maps this id to the PRISM tier it pays
        // out.
        add(AbstractAugment.builder("random_prism").name("무작위 프리즘")
                .rarity(AugmentRarity.GOLD).icon(Material.ENDER_CHEST)
                .description("선택하면 <light_purple>프리즘</light_purple> 등급의 <yellow>무작위 증강</yellow> 하나를 대신 지급받습니다.")
                .build());
        // Offered at SILVER rarity and mapped to a GOLD payout in RANDOM_BOX_REWARD.
        add(AbstractAugment.builder("random_gold").name("무작위 골드").rarity(AugmentRarity.SILVER)
                .icon(Material.CHEST)
                .description("선택하면 <gold>골드</gold> 등급의 <yellow>무작위 증강</yellow> 하나를 대신 지급받습니다.")
                .build());
    }

    // ================= PvP =================

    private void registerPvpAugments() {
        // 프리즘 — 결투가의 본능 (플레이어 킬 시 체력 회복 + 흡수)
        add(AbstractAugment.builder("duelist_instinct").name("결투가의 본능")
                .rarity(AugmentRarity.PRISM).tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN)
                .icon(Material.GOLDEN_SWORD)
                .description("<red>플레이어</red>를 처치하면 체력을 모두 회복하고 <yellow>흡수</yellow>를 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    // onKill receives every death, so this filter keeps the reward to player
                    // victims; onPlayerKill below takes the other kill path.
                    if (!(e.getEntity() instanceof Player)) return;
                    // Full heal plus Absorption III (amplifier 2) for 15 seconds, with the totem
                    // sound and heart particles if enabled.
                    duelistReward(p, sv);
                })
                .onPlayerKill((p, v, s, sv) -> duelistReward(p, sv))
                .build());

        // 프리즘 — 처형인 (체력 25% 이하 플레이어에게 추가 피해)
        add(AbstractAugment.builder("executioner").name("처형인").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.HUNTER).icon(Material.NETHERITE_AXE)
                .description("체력이 <red>25%</red> 이하인 <red>플레이어</red>에게 <yellow>80%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // Only players are checked; mobs never get the execute bonus.
                    var victim = e.getEntity();
                    if (victim instanceof Player t) {
                        double max = attr(t, Attribute.MAX_HEALTH, 20.0);
                        // With 20 max health the target must be at 5 or below; a 6 damage hit then
                        // becomes 10.8.
                        if (t.getHealth() <= max * 0.25) {
                            e.setDamage(e.getDamage() * 1.8);
                            EntityUtil.particleAt(t.getLocation().add(0, 1, 0), Particle.CRIT, 15);
                        }
                    }
                })
                .build());

        // 골드 — 관통 사격 (투사체 피해 증가)
        add(AbstractAugment.builder("piercing_shot").name("관통 사격").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.HUNTER).icon(Material.SPECTRAL_ARROW)
                .description("<aqua>화살/투사체</aqua> 공격 피해가 <yellow>35%</yellow> 증가합니다.")
                .onAttack((e, p, s, sv) -> {
                    // Any projectile counts, whether an arrow, trident or other thrown entity.
                    if (e.getDamager() instanceof Projectile) {
                        e.setDamage(e.getDamage() * 1.35);
                    }
                })
                .build());

        // 골드 — 역전의 명수 (체력이 더 많은 대상에게 25% 추가 피해)
        add(AbstractAugment.builder("comeback_king").name("역전의 명수").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR).icon(Material.GOLDEN_APPLE)
                .description("자신보다 체력이 <aqua>많은</aqua> 대상에게 <yellow>25%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    var victim = e.getEntity();
                    // Compares absolute health, not percentages: a target at 15 health against an
                    // attacker at 10 gets 25% more damage regardless of either side's maximum.
                    if (victim instanceof LivingEntity le && le.getHealth() > p.getHealth()) {
                        e.setDamage(e.getDamage() * 1.25);
                    }
                })
                .build());

        // 골드 — 그림자 밟기 (위기 시 투명화 + 신속)
        add(AbstractAugment.builder("shadow_step").name("그림자 밟기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ASSASSIN, AugmentTag.MOBILITY).icon(Material.INK_SAC)
                .description("체력이 <red>30%</red> 이하로 떨어지면 잠시 <gray>투명화</gray>와 신속을 얻습니다. <gray>(쿨타임 25초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Same survival test as second_wind: the hit must leave the player alive.
                    double after = p.getHealth() - e.getFinalDamage();
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    // At or under 30% of max health after the hit; the 25 second cooldown is spent
                    // only when that holds.
                    if (after > 0 && after <= max * 0.30
                            && sv.cooldowns().tryUse(p.getUniqueId(), "shadow_step", 25_000)) {
                        // Invisibility and Speed II for 4 seconds each.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 80, 0));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 80, 1));
                        EntityUtil.particle(p, Particle.SMOKE, 20);
                    }
                })
                .build());

        // 골드 — 피의 갈증 (플레이어 킬 시 근력 + 신속)
        add(AbstractAugment.builder("bloodthirst").name("피의 갈증").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN).icon(Material.RED_DYE)
                .description("<red>플레이어</red>를 처치하면 <gold>15초</gold> 동안 <yellow>힘</yellow>과 신속을 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof Player)) return;
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 300, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 300, 0));
                })
                .onPlayerKill((p, v, s, sv) -> {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 300, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 300, 0));
                })
                .build());

        // 실버 — 궁수의 민첩 (이동속도 + 중첩)
        add(AbstractAugment.builder("archers_agility").name("궁수의 민첩").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MARKSMAN, AugmentTag.MOBILITY).icon(Material.ARROW)
                .stackable(3)
                .description("이동속도가 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.03 * s))
                .build());

        // 실버 — 독칼 (근접 공격 시 30% 중독)
        add(AbstractAugment.builder("poison_blade").name("독칼").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.ASSASSIN, AugmentTag.ALCHEMIST).icon(Material.SPIDER_EYE)
                .description("근접 공격 시 <yellow>30%</yellow> 확률로 대상에게 <green>중독</green>을 겁니다.")
                .onAttack((e, p, s, sv) -> {
                    // Excluding projectiles is what limits the poison to melee hits.
                    if (e.getDamager() instanceof Projectile) return;
                    var victim = e.getEntity();
                    if (victim instanceof LivingEntity le && MathUtil.chance(0.30)) {
                        le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 80, 0));
                    }
                })
                .build());

        // 실버 — 명사수의 집중 (투사체 명중 시 대상 감속)
        add(AbstractAugment.builder("marksman_focus").name("명사수의 집중").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MARKSMAN).icon(Material.TARGET)
                .description("<aqua>투사체</aqua> 명중 시 대상을 <gray>감속</gray>시킵니다.")
                .onAttack((e, p, s, sv) -> {
                    // Slowness II for 3 seconds on every projectile hit against a living target.
                    if (e.getDamager() instanceof Projectile) {
                        var victim = e.getEntity();
                        if (victim instanceof LivingEntity le) {
                            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                        }
                    }
                })
                .build());
    }

    // ====================================================================
    //  ⚔ 아레나 증강 — 전투 PvP 콘셉트
    // ====================================================================
    private void registerArenaAugments() {
        // ── 프리즘 ──
        add(AbstractAugment.builder("berserker_rage").name("광전사의 분노").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR)
                .icon(Material.NETHERITE_AXE)
                .description("잃은 체력에 비례해 피해가 <yellow>최대 +60%</yellow> 증가하고 가한 피해의 <red>20%</red>를 회복합니다.")
                .onAttack((e, p, s, sv) -> {
                    // Max health falls back to 20 when the attribute is missing.
                    double max = attr(p, Attribute.MAX_HEALTH, 20);
                    // Missing fraction: with 20 max and 5 health this is 0.75, giving a 1.45
                    // multiplier.
                    double missing = MathUtil.clamp((max - p.getHealth()) / max, 0, 1);
                    e.setDamage(e.getDamage() * (1.0 + missing * 0.6));
                    // Heals 20% of the already increased damage immediately: a 10 damage hit at
                    // 0.75 missing becomes 14.5 and heals 2.9.
                    heal(p, e.getDamage() * 0.20);
                }).build());

        add(AbstractAugment.builder("giant_slayer").name("거인 학살자").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.HUNTER, AugmentTag.GLADIATOR)
                .icon(Material.IRON_SWORD)
                .description("대상의 <aqua>최대 체력</aqua>이 높을수록 추가 피해를 줍니다. <gray>(최대 +50%)</gray>")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // Target max health, falling back to its current health if the attribute is
                    // missing.
                    double max = maxHealthOf(le);
                    // A target with 30 max health gets 0.20; 45 or more hits the 0.5 cap.
                    double bonus = MathUtil.clamp((max - 20) * 0.02, 0, 0.5); // 체력1당 2%, 최대 +50%
                    // Targets at or below 20 max health give a bonus of 0 and are left untouched.
                    if (bonus > 0) e.setDamage(e.getDamage() * (1.0 + bonus));
                }).build());

        add(AbstractAugment.builder("first_strike").name("선제 공격").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.HUNTER)
                .icon(Material.ARROW)
                .description("체력이 가득 찬 대상에게 <yellow>50%</yellow> 추가 피해를 주고 <aqua>신속</aqua>을 얻습니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The 95% threshold lets a target that is nearly full still count; with 20 max
                    // health, 19 or more qualifies.
                    if (le.getHealth() >= maxHealthOf(le) * 0.95) {
                        e.setDamage(e.getDamage() * 1.5);
                        // Speed II for 3 seconds for the attacker on a qualifying hit.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 1));
                        EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 12);
                    }
                }).build());

        add(AbstractAugment.builder("titan_hide").name("거인의 가죽").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR)
                .icon(Material.NETHERITE_CHESTPLATE)
                .description("<gold>거인</gold>이 되어 몸집이 <aqua>+30%</aqua> 커지고, 최대 체력 <aqua>+20%</aqua>·넉백 저항을 얻으며, 큰 피해를 받으면 잠시 <gray>저항</gray>을 얻습니다.")
                .stat((acc, s) -> {
                    // SCALE makes the player model 30% larger, alongside the health and knockback
                    // bonuses.
                    acc.addScalar(Attribute.SCALE, 0.30);
                    acc.addScalar(Attribute.MAX_HEALTH, 0.20);
                    acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.50);
                })
                .onDamage((e, p, s, sv) -> {
                    // Only hits whose final damage is 6 or more trigger Resistance II for 3
                    // seconds, at most once every 8 seconds.
                    if (e.getFinalDamage() >= 6 && sv.cooldowns().tryUse(p.getUniqueId(), "titan_hide", 8000)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 1));
                    }
                }).build());

        add(AbstractAugment.builder("dwarf_form").name("소인화").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.ASSASSIN)
                .icon(Material.RABBIT_FOOT)
                .description("<gold>소인</gold>이 되어 몸집이 <aqua>-35%</aqua> 작아져 맞히기 어렵고 이동 속도가 <aqua>+12%</aqua> 빨라집니다. <gray>(공격 리치는 짧아짐)</gray>")
                .stat((acc, s) -> {
                    // Shrinks the model by 35% and adds a 0.12 movement scalar.
                    acc.addScalar(Attribute.SCALE, -0.35);
                    acc.addScalar(Attribute.MOVEMENT_SPEED, 0.12);
                }).build());

        add(AbstractAugment.builder("storm_arrows").name("폭풍 화살").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.MARKSMAN, AugmentTag.LIGHTNING)
                .icon(Material.SPECTRAL_ARROW)
                .description("<aqua>투사체</aqua> 명중 시 대상에게 번개를 내려 주변 <aqua>4칸</aqua> 적에게 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // Melee hits return here; only projectile hits call down the strike.
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // A 1.2 second cooldown, checked after the target tests so non-qualifying hits
                    // do not spend it.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "storm_arrows", 1200)) return;
                    le.getWorld().strikeLightningEffect(le.getLocation());
                    // Deals 5 to valid targets within 4 blocks of the struck entity, excluding
                    // that entity, which already takes the projectile damage.
                    aoeDamage(p, le.getLocation(), 4.0, 5.0, sv, le);
                }).build());

        add(AbstractAugment.builder("guardian_angel").name("수호천사").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.SURVIVOR, AugmentTag.ENDER)
                .icon(Material.TOTEM_OF_UNDYING)
                .description("치명적인 피해를 받으면 체력 절반으로 부활하고 주변 적을 밀쳐냅니다. <gray>(쿨타임 150초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Survivable hits return before tryCheatDeath, so the 150 second cooldown and
                    // shared lock are only spent on lethal blows.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    if (!tryCheatDeath(p, "guardian_angel", 150_000, sv)) return;
                    e.setCancelled(true);
                    double max = attr(p, Attribute.MAX_HEALTH, 20);
                    // Sets health to half of max health; Math.min keeps the result within the
                    // maximum.
                    p.setHealth(Math.min(max, max * 0.5));
                    // Resistance III (amplifier 2) and Regeneration II, both for 5 seconds.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 2));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                    reviveWeakness(p);
                    // Searches a box of 4 blocks in every direction around the player.
                    for (Entity near : p.getNearbyEntities(4, 4, 4)) {
                        // Any living entity other than the player is pushed, without the
                        // isValidTarget filter used by the aura helpers.
                        if (!(near instanceof LivingEntity le) || near == p) continue;
                        Vector dir = le.getLocation().toVector().subtract(p.getLocation().toVector());
                        // Normalizing a zero-length vector yields NaN components, so an entity
                        // standing exactly on the player is pushed along positive Z instead.
                        if (dir.lengthSquared() < 0.01) dir = new Vector(0, 0, 1);
                        // Horizontal speed is set by the normalized direction times 1.2, and the
                        // vertical component is then replaced by a fixed 0.4 lift.
                        le.setVelocity(dir.normalize().multiply(1.2).setY(0.4));
                    }
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.TOTEM_OF_UNDYING, sv);
                }).build());

        // Re-applied on every tick call, so the 2 second Slowness II stays on enemies while they
        // remain within 4 blocks and lapses soon after they leave.
        add(AbstractAugment.builder("frozen_domain").name("서리 결계").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.NATURE, AugmentTag.DEFENSE)
                .icon(Material.BLUE_ICE)
                .description("주변 <aqua>4칸</aqua> 이내의 적을 지속적으로 <gray>감속</gray>시킵니다.")
                .onTick((p, d, s, sv) -> debuffAura(p, 4.0, sv, new PotionEffect(PotionEffectType.SLOWNESS, 40, 1, true, false, false)))
                .build());

        // isCombatKill limits the mob path to monsters and players; the buffs are Strength II and
        // Speed II for 10 seconds.
        add(AbstractAugment.builder("blood_frenzy").name("피의 광란").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN)
                .icon(Material.RED_DYE)
                .description("<red>적/플레이어</red>를 처치하면 <gold>10초</gold> 동안 <yellow>힘 II</yellow>·<aqua>신속 II</aqua>를 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    if (!isCombatKill(e.getEntity())) return;
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 200, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1));
                })
                .onPlayerKill((p, v, s, sv) -> {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 200, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1));
                }).build());

        add(AbstractAugment.builder("static_field").name("정전기 방출").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.LIGHTNING, AugmentTag.HUNTER)
                .icon(Material.LIGHTNING_ROD)
                .description("<gold>4초</gold>마다 가장 가까운 적을 감전시켜 <red>6</red> 피해를 줍니다.")
                .onTick((p, d, s, sv) -> {
                    // The nearest valid target within 8 blocks is found first, so the 4 second
                    // cooldown is only spent when something is in range.
                    LivingEntity target = nearestEnemy(p, 8.0, sv);
                    if (target == null) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "static_field", 4000)) return;
                    // Effect-only lightning for visuals; the 6 damage below is the actual hit,
                    // credited to the player.
                    target.getWorld().strikeLightningEffect(target.getLocation());
                    target.damage(6.0, p);
                }).build());

        // Grants a fixed 0.12 movement scalar, 2 seconds of Speed III on each attack, and removes
        // Slowness on every tick call.
        add(AbstractAugment.builder("windwalker").name("바람걸음").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.MOBILITY, AugmentTag.ASSASSIN)
                .icon(Material.FEATHER)
                .description("이동속도 <aqua>+12%</aqua>, 공격 시 폭발적으로 가속하며 <gray>감속에 면역</gray>입니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.12))
                .onAttack((e, p, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 2)))
                .onTick((p, d, s, sv) -> { if (p.hasPotionEffect(PotionEffectType.SLOWNESS)) p.removePotionEffect(PotionEffectType.SLOWNESS); })
                .build());

        add(AbstractAugment.builder("enfeeble").name("무력화").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ALCHEMIST, AugmentTag.ASSASSIN)
                .icon(Material.FERMENTED_SPIDER_EYE)
                .description("공격 시 <yellow>40%</yellow> 확률로 대상에게 <green>나약함</green>과 감속을 겁니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    if (!MathUtil.chance(0.4)) return;
                    le.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 80, 0));
                }).build());

        add(AbstractAugment.builder("cleave").name("휩쓸기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR)
                .icon(Material.IRON_AXE)
                .description("근접 공격 시 주변 <aqua>3칸</aqua>의 다른 적에게 <red>40%</red>의 피해를 함께 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // Projectiles are excluded so only melee swings splash.
                    if (e.getDamager() instanceof Projectile) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // A 100 ms cooldown lets the splash happen at most once per tenth of a second,
                    // so several hits landing together splash once.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "cleave", 100)) return;
                    // Splashes 40% of the current event damage to valid targets within 3 blocks of
                    // the struck entity, leaving that entity out.
                    aoeDamage(p, le.getLocation(), 3.0, e.getDamage() * 0.4, sv, le);
                }).build());

        add(AbstractAugment.builder("adrenaline_rush").name("아드레날린").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.GLADIATOR)
                .icon(Material.SUGAR)
                .description("피해를 받으면 잠시 <aqua>신속</aqua>과 <yellow>힘</yellow>을 얻습니다.")
                .onDamage((e, p, s, sv) -> {
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "adrenaline", 4000)) return;
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0));
                }).build());

        // Both hooks test current health against 40% of max; with 20 max health the player must be
        // at 8 or below.
        add(AbstractAugment.builder("last_stand").name("최후의 저항").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR)
                .icon(Material.IRON_CHESTPLATE)
                .description("체력이 <red>40%</red> 이하일 때 주는 피해 <yellow>+25%</yellow>, 받는 피해 <aqua>-15%</aqua>.")
                .onAttack((e, p, s, sv) -> { if (p.getHealth() <= attr(p, Attribute.MAX_HEALTH, 20) * 0.4) e.setDamage(e.getDamage() * 1.25); })
                .onDamage((e, p, s, sv) -> { if (p.getHealth() <= attr(p, Attribute.MAX_HEALTH, 20) * 0.4) e.setDamage(e.getDamage() * 0.85); })
                .build());

        add(AbstractAugment.builder("riposte").name("반격").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.GLADIATOR)
                .icon(Material.SHIELD)
                .description("근접 피해를 <yellow>25%</yellow> 확률로 막아내고 공격자에게 <red>6</red> 피해로 반격합니다.")
                .onDamage((e, p, s, sv) -> {
                    // Only entity damage qualifies, and then only direct melee from a living
                    // attacker other than the player.
                    if (!(e instanceof EntityDamageByEntityEvent byEntity)) return;
                    if (byEntity.getDamager() instanceof Projectile) return;
                    if (!(byEntity.getDamager() instanceof LivingEntity attacker) || attacker == p) return;
                    if (!MathUtil.chance(0.25)) return;
                    // Uses the same reflect_guard key as reflectMelee, so a riposte and a
                    // thorns-style reflection cannot both fire within 200 ms.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "reflect_guard", 200)) return;
                    // The block cancels the whole incoming hit before the fixed 6 damage
                    // counterattack.
                    e.setCancelled(true);
                    attacker.damage(6.0, p);
                    EntityUtil.particle(p, Particle.CRIT, 10);
                }).build());

        add(AbstractAugment.builder("spell_ward").name("마법 방벽").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.ALCHEMIST)
                .icon(Material.ENCHANTING_TABLE)
                .description("화염·폭발·마법 등 <aqua>비물리</aqua> 피해를 <yellow>40%</yellow> 감소시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    // Only these four causes count as physical; anything else, such as fire,
                    // explosions, magic, poison or drowning, is cut to 60%.
                    DamageCause c = e.getCause();
                    boolean physical = c == DamageCause.ENTITY_ATTACK || c == DamageCause.ENTITY_SWEEP_ATTACK
                            || c == DamageCause.PROJECTILE || c == DamageCause.FALL;
                    if (!physical) e.setDamage(e.getDamage() * 0.6);
                }).build());

        // Fixed scalars: 0.15 attack speed and 0.05 movement speed, unaffected by stacks.
        add(AbstractAugment.builder("rapid_fire").name("속사").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.MOBILITY)
                .icon(Material.BOW)
                .description("공격 속도 <yellow>+15%</yellow>, 이동속도 <aqua>+5%</aqua>.")
                .stat((acc, s) -> { acc.addScalar(Attribute.ATTACK_SPEED, 0.15); acc.addScalar(Attribute.MOVEMENT_SPEED, 0.05); })
                .build());

        add(AbstractAugment.builder("explosive_arrows").name("작렬 화살").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.FIRE)
                .icon(Material.FIRE_CHARGE)
                .description("<aqua>투사체</aqua> 명중 시 주변 <aqua>3칸</aqua> 적에게 <red>4</red> 폭발 피해를 줍니다. <gray>(지형 피해 없음)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // Only projectile hits explode.
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // Deals 4 to valid targets within 3 blocks of the hit entity, which itself is
                    // excluded; the effect spawns only a particle and touches no blocks.
                    aoeDamage(p, le.getLocation(), 3.0, 4.0, sv, le);
                    le.getWorld().spawnParticle(Particle.EXPLOSION, le.getLocation(), 1);
                }).build());

        add(AbstractAugment.builder("overheal").name("과잉 치유").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR, AugmentTag.NATURE)
                .icon(Material.GLISTERING_MELON_SLICE)
                .description("<red>적/플레이어</red>를 처치하면 <yellow>흡수</yellow> 보호막을 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    if (!isCombatKill(e.getEntity())) return;
                    p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 300, 0));
                })
                .onPlayerKill((p, v, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 300, 0)))
                .build());

        // Adds 20% max health and takes 8% movement speed; the damage hook multiplies every
        // incoming hit by 0.9.
        add(AbstractAugment.builder("juggernaut").name("파쇄자").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR)
                .icon(Material.NETHERITE_HELMET)
                .description("최대 체력 <aqua>+20%</aqua>, 받는 피해 <aqua>-10%</aqua>, 이동속도 <red>-8%</red>.")
                .stat((acc, s) -> { acc.addScalar(Attribute.MAX_HEALTH, 0.20); acc.addScalar(Attribute.MOVEMENT_SPEED, -0.08); })
                .onDamage((e, p, s, sv) -> e.setDamage(e.getDamage() * 0.9))
                .build());

        add(AbstractAugment.builder("opportunist").name("기회주의자").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ASSASSIN, AugmentTag.HUNTER)
                .icon(Material.INK_SAC)
                .description("공격이 <gold>5초</gold>마다 한 번 <yellow>60%</yellow> 강화됩니다.")
                .onAttack((e, p, s, sv) -> {
                    // tryUse doubles as a ready check: the first attack after the 5 seconds have
                    // passed gets the bonus and restarts the timer.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "opportunist", 5000)) return;
                    // A 1.6 multiplier on that one hit, announced in the action bar.
                    e.setDamage(e.getDamage() * 1.6);
                    if (e.getEntity() instanceof LivingEntity le) EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                    announceProc(p, "<gold>⚔ 강화 공격 발동! <yellow>피해 +60%", Sound.ITEM_TRIDENT_HIT, sv);
                }).build());

        add(AbstractAugment.builder("frost_armor").name("서리 갑옷").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.NATURE)
                .icon(Material.PACKED_ICE)
                .description("근접 피해를 받으면 공격자를 <gray>감속</gray>시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    // Slows every melee attacker with Slowness II for 3 seconds, with no chance
                    // roll and no cooldown.
                    if (!(e instanceof EntityDamageByEntityEvent byEntity)) return;
                    if (byEntity.getDamager() instanceof Projectile) return;
                    if (!(byEntity.getDamager() instanceof LivingEntity attacker) || attacker == p) return;
                    attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                }).build());

        add(AbstractAugment.builder("electrocute").name("감전").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.LIGHTNING, AugmentTag.MARKSMAN)
                .icon(Material.COPPER_INGOT)
                .description("공격 시 <yellow>30%</yellow> 확률로 <red>4</red>의 추가 번개 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // The 30% roll is made before the 500 ms cooldown, so misses do not spend it.
                    if (e.getEntity() instanceof LivingEntity le && MathUtil.chance(0.30)
                            && sv.cooldowns().tryUse(p.getUniqueId(), "electrocute", 500)) {
                        le.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, le.getLocation().add(0, 1, 0), 8);
                        // Adds a flat 4 damage to the hit instead of making a separate damage
                        // call.
                        e.setDamage(e.getDamage() + 4.0);
                    }
                }).build());

        add(AbstractAugment.builder("guardians_orb").name("수호의 구슬").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR)
                .icon(Material.HEART_OF_THE_SEA)
                .description("<gold>18초</gold>마다 <yellow>흡수</yellow> 보호막을 재생성합니다.")
                .onTick((p, d, s, sv) -> {
                    // Every 18 seconds; the absorption lasts 400 ticks (20 s), longer than the
                    // cycle, so the shield is renewed before it would expire.
                    if (sv.cooldowns().tryUse(p.getUniqueId(), "guardians_orb", 18000)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 400, 0));
                        EntityUtil.particle(p, Particle.END_ROD, 12);
                        announceProc(p, "<aqua>🛡 수호의 구슬 — 보호막 생성!", Sound.BLOCK_CONDUIT_ACTIVATE, sv);
                    }
                }).build());

        // ── 은색 ──
        add(AbstractAugment.builder("precision").name("정밀").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.HUNTER, AugmentTag.GLADIATOR)
                .icon(Material.QUARTZ)
                .description("공격 시 <yellow>15%</yellow> 확률로 <red>치명타</red>(피해 +50%)를 터뜨립니다.")
                .onAttack((e, p, s, sv) -> {
                    // A 15% roll multiplies the hit by 1.5; the particles only show for living
                    // targets.
                    if (MathUtil.chance(0.15)) {
                        e.setDamage(e.getDamage() * 1.5);
                        if (e.getEntity() instanceof LivingEntity le) EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                    }
                }).build());

        // Two flat toughness per stack, up to three stacks.
        add(AbstractAugment.builder("hardened").name("강화 골격").rarity(AugmentRarity.SILVER).stackable(3)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.NETHERITE_SCRAP)
                .description("방어구 강도가 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ARMOR_TOUGHNESS, 2.0 * s))
                .build());

        // 0.20 knockback resistance per stack, so two stacks give 0.40.
        add(AbstractAugment.builder("acrobat").name("곡예사").rarity(AugmentRarity.SILVER).stackable(2)
                .tags(AugmentTag.DEFENSE, AugmentTag.MOBILITY)
                .icon(Material.LEAD)
                .description("넉백 저항이 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.20 * s))
                .build());

        // Glowing for 5 seconds on every hit against a living target.
        add(AbstractAugment.builder("bloodhound").name("추적자").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.HUNTER)
                .icon(Material.BONE)
                .description("공격한 대상을 <gray>발광</gray> 상태로 만들어 추적할 수 있습니다.")
                .onAttack((e, p, s, sv) -> {
                    if (e.getEntity() instanceof LivingEntity le)
                        le.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
                }).build());

        // Reflects 15% of the final damage through reflectMelee.
        add(AbstractAugment.builder("counterstrike").name("맞받아치기").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.STONE_AXE)
                .description("근접 피해를 받으면 공격자에게 <red>15%</red>를 되돌려줍니다.")
                .onDamage((e, p, s, sv) -> reflectMelee(e, p, e.getFinalDamage() * 0.15, sv))
                .build());

        // 0.08 attack speed scalar per stack, up to 0.24.
        add(AbstractAugment.builder("battle_focus").name("전투 집중").rarity(AugmentRarity.SILVER).stackable(3)
                .tags(AugmentTag.MARKSMAN, AugmentTag.GLADIATOR)
                .icon(Material.CLOCK)
                .description("공격 속도가 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.ATTACK_SPEED, 0.08 * s))
                .build());

        add(AbstractAugment.builder("well_fed").name("배부름").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.NATURE, AugmentTag.SURVIVOR)
                .icon(Material.COOKED_BEEF)
                .description("허기가 줄지 않아 자연 회복이 항상 유지됩니다.")
                .onTick((p, d, s, sv) -> {
                    // Food and saturation are topped up on each tick call, so hunger never drops
                    // below full.
                    if (p.getFoodLevel() < 20) p.setFoodLevel(20);
                    if (p.getSaturation() < 5) p.setSaturation(5);
                }).build());

        // Halves only the four burn-related causes; all others pass unchanged.
        add(AbstractAugment.builder("flint_skin").name("부싯돌 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.FIRE, AugmentTag.DEFENSE)
                .icon(Material.FLINT)
                .description("화염·용암 피해를 <aqua>50%</aqua> 감소시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    DamageCause c = e.getCause();
                    // FIRE is standing in fire, FIRE_TICK is burning over time, HOT_FLOOR is magma
                    // blocks.
                    if (c == DamageCause.FIRE || c == DamageCause.FIRE_TICK || c == DamageCause.LAVA || c == DamageCause.HOT_FLOOR)
                        e.setDamage(e.getDamage() * 0.5);
                }).build());

        add(AbstractAugment.builder("charged").name("충전").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.LIGHTNING, AugmentTag.MARKSMAN)
                .icon(Material.AMETHYST_SHARD)
                .description("공격 시 <yellow>20%</yellow> 확률로 <red>2</red>의 추가 전기 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // A 20% roll adds a flat 2 damage to the hit.
                    if (MathUtil.chance(0.20)) {
                        e.setDamage(e.getDamage() + 2.0);
                        if (e.getEntity() instanceof LivingEntity le)
                            le.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, le.getLocation().add(0, 1, 0), 5);
                    }
                }).build());

        // An 8% roll cancels the whole hit.
        add(AbstractAugment.builder("evasion").name("회피").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MOBILITY, AugmentTag.DEFENSE)
                .icon(Material.RABBIT_HIDE)
                .description("<yellow>8%</yellow> 확률로 피해를 완전히 회피합니다.")
                .onDamage((e, p, s, sv) -> {
                    if (MathUtil.chance(0.08)) { e.setCancelled(true); EntityUtil.particle(p, Particle.CLOUD, 6); }
                }).build());

        add(AbstractAugment.builder("rejuvenate").name("생기 회복").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.NATURE, AugmentTag.GLADIATOR)
                .icon(Material.KELP)
                .description("적을 처치하면 잠시 <green>재생</green> 효과를 얻습니다.")
                .onKill((e, p, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 80, 0)))
                .onPlayerKill((p, v, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 80, 0)))
                .build());

        // Both effects are removed on every tick call, so they only last until the next call.
        add(AbstractAugment.builder("antidote").name("해독제").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.ALCHEMIST, AugmentTag.NATURE)
                .icon(Material.MILK_BUCKET)
                .description("<green>중독</green>·<dark_gray>위더</dark_gray> 효과를 빠르게 해소합니다.")
                .onTick((p, d, s, sv) -> {
                    if (p.hasPotionEffect(PotionEffectType.POISON)) p.removePotionEffect(PotionEffectType.POISON);
                    if (p.hasPotionEffect(PotionEffectType.WITHER)) p.removePotionEffect(PotionEffectType.WITHER);
                }).build());

        add(AbstractAugment.builder("blink_step").name("점멸").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.ENDER, AugmentTag.MOBILITY)
                .icon(Material.ENDER_PEARL)
                .description("피해를 받으면 <yellow>15%</yellow> 확률로 뒤로 순간이동합니다. <gray>(쿨타임 6초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // The chance roll precedes the 6 second cooldown.
                    if (!MathUtil.chance(0.15)) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "blink_step", 6000)) return;
                    // Three blocks opposite the view direction; the vertical part is replaced by
                    // 0.3, but the horizontal part still shrinks with pitch, so looking straight
                    // down moves the player almost nowhere.
                    Vector back = p.getLocation().getDirection().multiply(-3).setY(0.3);
                    Location dest = p.getLocation().add(back);
                    // Both the destination block and the one above it must be passable, otherwise
                    // the player stays put even though the cooldown is already spent.
                    if (dest.getBlock().isPassable() && dest.clone().add(0, 1, 0).getBlock().isPassable()) {
                        p.teleport(dest);
                        EntityUtil.particle(p, Particle.PORTAL, 15);
                    }
                }).build());

        add(AbstractAugment.builder("firestarter").name("방화").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.FIRE, AugmentTag.GLADIATOR)
                .icon(Material.CAMPFIRE)
                .description("근접 공격 시 <yellow>25%</yellow> 확률로 대상을 <gold>2초</gold> 태웁니다.")
                .onAttack((e, p, s, sv) -> {
                    // Projectiles are excluded so only melee hits can ignite.
                    if (e.getDamager() instanceof Projectile) return;
                    // A 25% roll sets 40 ticks (2 s) of burning.
                    if (e.getEntity() instanceof LivingEntity le && MathUtil.chance(0.25))
                        le.setFireTicks(40);
                }).build());

    }


    private void registerCustomAugments() {
        add(AbstractAugment.builder("olaf")
                .name("울라프").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.GAMBLE)
                .icon(Material.DIAMOND_AXE)
                .description("<red>갑옷이 모두 사라지고 더 이상 착용할 수 없습니다.</red> 대신 <yellow>날카로움 IV 다이아몬드 도끼</yellow>, <red>흡혈 30%</red>, <aqua>이동속도 +10%</aqua>를 얻습니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.10))
                .onApply((p, d, ns, sv) -> {
                    // Armor slots are set to null, so the worn pieces are removed rather than
                    // returned; the tick hook repeats this so armor put on later is removed too.
                    stripArmor(p);
                    // The axe has Sharpness IV added as an unsafe enchantment; if the inventory is
                    // full it is dropped at the player's feet.
                    giveOrDrop(p, sharpDiamondAxe());
                })
                .onAttack((e, p, s, sv) -> lifesteal(p, e.getDamage() * 0.30, sv))
                .onTick((p, d, s, sv) -> stripArmor(p))
                .build());

        add(AbstractAugment.builder("undying_rage")
                .name("불사의 분노").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.SURVIVOR, AugmentTag.GLADIATOR)
                .icon(Material.NETHERITE_AXE)
                .description("치명적인 피해를 받으면 체력 <white>1</white>만 남기고 <gold>8초간 무적</gold>이 됩니다. <gray>(쿨타임 120초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Checked before the lethal test, so while the 8 second active flag lasts
                    // every hit is cancelled, lethal or not.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "undying_rage_active")) {
                        e.setCancelled(true);
                        e.setDamage(0);
                        return;
                    }
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    // A 120 second cooldown, also blocked by the shared revive lock.
                    if (!tryCheatDeath(p, "undying_rage", 120_000L, sv)) return;
                    e.setCancelled(true);
                    e.setDamage(0);
                    p.setHealth(1.0);
                    // This flag drives the invulnerability check above and also makes lifesteal
                    // skip its heal during the 8 seconds.
                    sv.cooldowns().setCooldown(p.getUniqueId(), "undying_rage_active", 8_000L);
                    // Resistance V (amplifier 4) and Regeneration II for 160 ticks, matching the 8
                    // second flag.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 160, 4, false, false, true));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 160, 1, false, false, true));
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.TOTEM_OF_UNDYING, sv);
                })
                .build());

        // Hands over a plain netherite sword, dropping it if the inventory is full.
        add(AbstractAugment.builder("netherite_blade")
                .name("네더라이트 검").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR)
                .icon(Material.NETHERITE_SWORD)
                .description("<gold>네더라이트 검</gold>을 즉시 지급합니다.")
                .onApply((p, d, ns, sv) -> giveOrDrop(p, new ItemStack(Material.NETHERITE_SWORD)))
                .build());

        add(AbstractAugment.builder("faker")
                .name("FAKER").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.ENDER)
                .icon(Material.RECOVERY_COMPASS)
                .description("치명적인 피해를 <yellow>1회 무효화</yellow>하고 뒤로 <aqua>8칸</aqua> 순간이동한 뒤 <white>'살았죠?!'</white> 를 외칩니다. <gray>(쿨타임 100초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Only lethal hits reach the revive.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    if (!tryCheatDeath(p, "faker", 100_000L, sv)) return;
                    // The hit is cancelled but health is not changed, so the player keeps the
                    // health they had before the blow.
                    e.setCancelled(true);
                    // Moves the player up to 8 blocks backwards if a free spot is found; otherwise
                    // the player stays in place.
                    blinkBackwards(p, 8.0);
                    reviveWeakness(p);
                    // chat sends the line as if the player typed it.
                    p.chat("살았죠?!");
                    fx(p, Sound.ENTITY_ENDERMAN_TELEPORT, Particle.PORTAL, sv);
                })
                .build());

        add(AbstractAugment.builder("jester")
                .name("광대").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.MOBILITY)
                .icon(Material.CARVED_PUMPKIN)
                .description("<yellow>뒤에서</yellow> 공격하면 <red>50%</red> 추가 피해를 주고, 공격 직후 <gray>1초간 투명</gray>해집니다.")
                .onAttack((e, p, s, sv) -> {
                    Entity target = e.getEntity();
                    // The 50% bonus applies only when isBehind puts the attacker in the target's
                    // rear arc.
                    if (target instanceof LivingEntity le && isBehind(p, le)) {
                        e.setDamage(e.getDamage() * 1.5);
                        EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 12);
                    }
                    // 1초간 투명(3초 재사용)
                    if (sv.cooldowns().tryUse(p.getUniqueId(), "jester_stealth", 3_000L)) {
                        // 20 ticks is one second of invisibility.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 20, 0));
                    }
                })
                .build());

        add(AbstractAugment.builder("ashe")
                .name("애쉬").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.MARKSMAN, AugmentTag.HUNTER)
                .icon(Material.BOW)
                .description("<red>근접 공격이 무력화되고 검·도끼·곡괭이가 사라집니다.</red> <aqua>화살</aqua> 명중 시 대상을 <gray>둔화</gray>시키고 피해 <yellow>+40%</yellow>, <red>5%</red> 확률로 <gold>3초간 기절</gold>시킵니다.")
                .onApply((p, d, ns, sv) -> {
                    // Runs on apply and again on every tick call, so melee weapons picked up later
                    // are deleted and new bows are upgraded.
                    stripMeleeWeapons(p);
                    empowerBows(p);
                })
                .onAttack((e, p, s, sv) -> {
                    // Any non-projectile hit is zeroed and cancelled, and the player is told why
                    // in the action bar.
                    if (!(e.getDamager() instanceof Projectile)) {
                        e.setDamage(0);
                        e.setCancelled(true);
                        p.sendActionBar(TextUtil.mm("<red>애쉬는 근접 공격을 할 수 없습니다 — 활로 공격하세요"));
                        return;
                    }
                    Entity target = e.getEntity();
                    if (target instanceof LivingEntity le) {
                        // Projectile hits get 1.4x damage and Slowness II for 3 seconds.
                        e.setDamage(e.getDamage() * 1.4);
                        le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                        // A 5% roll stuns for 60 ticks (3 s).
                        if (MathUtil.chance(0.05)) stun(le, 60, sv);
                    }
                })
                .onTick((p, d, s, sv) -> {
                    stripMeleeWeapons(p);
                    empowerBows(p);
                })
                .build());

        // repairArmor on every tick call resets worn armor damage to zero, so durability never
        // drops.
        add(AbstractAugment.builder("unbreakable_guard")
                .name("불굴의 방비").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR)
                .icon(Material.NETHERITE_CHESTPLATE)
                .description("갑옷 내구도가 닳지 않고 <aqua>넉백 저항 +20%</aqua>를 얻습니다.")
                .stat((acc, s) -> acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.2))
                .onTick((p, d, s, sv) -> repairArmor(p))
                .build());

        add(AbstractAugment.builder("leap_striker")
                .name("도약 강타").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.GLADIATOR)
                .icon(Material.RABBIT_FOOT)
                .description("<aqua>공중(점프 중)</aqua> 공격 시 <yellow>40%</yellow> 추가 피해를 주고, 적 처치 시 <aqua>신속 II</aqua>를 얻습니다.")
                .onAttack((e, p, s, sv) -> {
                    // Any attack while not on the ground, whether jumping or falling, gets the
                    // 1.4x bonus.
                    if (!p.isOnGround()) {
                        e.setDamage(e.getDamage() * 1.4);
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                        }
                    }
                })
                .onKill((e, p, s, sv) -> {
                    // Monster and player kills grant Speed II for 10 seconds.
                    if (isCombatKill(e.getEntity()))
                        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1));
                })
                .onPlayerKill((p, v, s, sv) ->
                        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1)))
                .build());

        add(AbstractAugment.builder("combo_strike")
                .name("연격").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN)
                .icon(Material.IRON_SWORD)
                .description("연속 근접 공격이 <yellow>3타</yellow>째마다 <red>추가 피해</red>를 줍니다. <gray>(공격 간격이 3초를 넘으면 콤보 초기화)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // Projectile hits neither advance nor reset the combo.
                    if (e.getDamager() instanceof Projectile) return;
                    long now = System.currentTimeMillis();
                    // st[0] is the hit count and st[1] the time of the last hit; a new array
                    // starts at zeros, so the first hit always sees a gap over 3 seconds and
                    // starts at one.
                    long[] st = comboState.computeIfAbsent(p.getUniqueId(), k -> new long[2]);
                    // A gap over 3 seconds resets the count before this hit is added: hits at 0, 2
                    // and 4 s reach three, but a 3.5 s pause drops back to one.
                    if (now - st[1] > 3_000L) st[0] = 0;
                    st[1] = now;
                    st[0]++;
                    int count = (int) st[0];
                    // The third hit adds a flat 6 damage and resets the count to zero for the next
                    // cycle.
                    if (count >= 3) {
                        st[0] = 0;
                        e.setDamage(e.getDamage() + 6.0);
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 14);
                        }
                        // circles(3, 3) shows three filled markers for the finishing hit.
                        announceProc(p, "<red>연격 " + circles(3, 3) + " 발동! <yellow>추가 피해", Sound.ITEM_TRIDENT_HIT, sv);
                    } else {
                        // Shows progress before the finisher, for example two filled and one empty
                        // marker after the second hit.
                        p.sendActionBar(TextUtil.mm("<gold>연격 " + circles(count, 3)));
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            // Particle count grows with the combo, two on the first hit and four
                            // on the second.
                            EntityUtil.particleAt(le.getLocation().add(0, 2.2, 0), Particle.CRIT, count * 2);
                        }
                    }
                })
                .build());

        add(AbstractAugment.builder("taunt")
                .name("도발").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GAMBLE)
                .icon(Material.GOAT_HORN)
                .description("<red>10~20초</red>마다 <red>도발</red> 메시지를 날리며, 주변 <yellow>8칸</yellow> 적을 <gray>약화</gray>시키고 본인은 잠시 <aqua>저항</aqua>을 얻습니다.")
                .onApply((p, d, ns, sv) ->
                        sv.cooldowns().setCooldown(p.getUniqueId(), "taunt_next", MathUtil.randomInt(10, 20) * 1000L))
                .onTick((p, d, s, sv) -> {
                    // Spectators never taunt.
                    if (p.getGameMode() == GameMode.SPECTATOR) return;
                    // taunt_next is a countdown rather than a rate limit: the taunt fires only
                    // once it has run out.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "taunt_next")) return;
                    sendTaunt(p);
                    debuffAura(p, 8.0, sv, new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
                    // Re-arms the countdown with a fresh random number of whole seconds between 10
                    // and 20, times 1000 for milliseconds.
                    sv.cooldowns().setCooldown(p.getUniqueId(), "taunt_next", MathUtil.randomInt(10, 20) * 1000L);
                })
                .build());

        // The shield is damaged so that only 100 durability remains.
        add(AbstractAugment.builder("brittle_shield")
                .name("낡은 방패").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.SHIELD)
                .description("<aqua>내구도 100</aqua>짜리 방패를 지급합니다.")
                .onApply((p, d, ns, sv) -> giveOrDrop(p, lowDurabilityShield(100)))
                .build());

    }

    private void registerSpecialAugments() {
        // 피의 사냥
        add(AbstractAugment.builder("blood_hunt").name("피의 사냥").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.HUNTER, AugmentTag.ASSASSIN).icon(Material.RED_DYE)
                .description("<red>내 체력이 50% 미만</red>일 때 가한 피해의 <red>50% 흡혈</red>. 체력 <red>50% 미만</red> 적"
                        + "에게 <red>붉은 자취</red>가 보이고(본인만) 추적 시 이동속도·공격 시 공격속도가 오르며, "
                        + "대상이 <red>25% 미만</red>이면 그 효과가 <yellow>2배</yellow>가 됩니다.")
                .onTick((p, d, s, sv) -> {
                    // Looks for a player enemy within 60 blocks who is at or below half health;
                    // with none, no trail and no speed buff.
                    LivingEntity target = woundedEnemy(p, 60, sv);
                    if (target == null) return;
                    // Critical means the target is at or below a quarter of its max health.
                    boolean critical = target.getHealth() <= maxHealthOf(target) * 0.25;
                    // Particles are sent only to the owning player, so other players do not see
                    // the trail.
                    drawTrail(p, target, critical);
                    // 이동속도 버프(재적용).
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40,
                            critical ? 1 : 0, true, false, false));
                })
                .onAttack((e, p, s, sv) -> {
                    // Lifesteal of 50% applies only while the attacker is below half of their own
                    // max health.
                    if (p.getHealth() < maxHealthOf(p) * 0.5) lifesteal(p, e.getDamage() * 0.5, sv);
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The attack speed buff needs the target at or below half health.
                    if (le.getHealth() > maxHealthOf(le) * 0.5) return;
                    // 공격속도 버프.
                    boolean critical = le.getHealth() <= maxHealthOf(le) * 0.25;
                    // Haste II (amplifier 1) normally and Haste IV (amplifier 3) when the target
                    // is critical, for 3 seconds.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 60, critical ? 3 : 1, true, false, false));
                })
                .build());

        // 인생 역전
        add(AbstractAugment.builder("life_reversal").name("인생 역전").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GAMBLE, AugmentTag.SURVIVOR).icon(Material.RECOVERY_COMPASS)
                .description("치명적인 피해를 무시하고, 피해를 준 상대와 <red>체력·위치를 맞바꿉니다</red>. "
                        + "<gray>(게임당 1회)</gray>")
                .onDamage((e, p, s, sv) -> {
                    if (p.getHealth() - e.getFinalDamage() > 0) return;   // 치명상만
                    // Counts both direct player hits and projectiles shot by a player; other
                    // damage returns null and the revive does not happen.
                    Player attacker = resolveDamager(e);
                    if (attacker == null || attacker == p) return;         // 플레이어에게 당했을 때만
                    // A one hour cooldown, also subject to the shared revive lock.
                    if (!tryCheatDeath(p, "life_reversal", TimeUnit.HOURS.toMillis(1), sv)) return;
                    e.setCancelled(true);
                    // 체력·위치 맞교환.
                    double myHp = p.getHealth();
                    double theirHp = attacker.getHealth();
                    // Each side is clamped to its own max: if the player has 20 max and 3 health
                    // and the attacker has 18 health, the player gets 18 and the attacker 3.
                    p.setHealth(Math.min(maxHealthOf(p), theirHp));
                    attacker.setHealth(Math.min(maxHealthOf(attacker), myHp));
                    // Both locations are copied before either teleport, so the second teleport
                    // uses the original spot and not the already swapped one.
                    Location myLoc = p.getLocation().clone();
                    Location theirLoc = attacker.getLocation().clone();
                    p.teleport(theirLoc);
                    attacker.teleport(myLoc);
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.PORTAL, sv);
                    p.chat("인생 역전!");
                })
                .build());

        // 바위 피부
        add(AbstractAugment.builder("stone_skin").name("바위 피부").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR).icon(Material.STONE)
                .description("<red>전투 중</red>일수록 <aqua>저항</aqua>이 점점 강해지고 체력이 재생됩니다.")
                .onTick((p, d, s, sv) -> {
                    // Each tick call in combat adds one stack; leaving combat clears the stacks.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "in_combat")) {
                        int st = stoneSkinStacks.merge(p.getUniqueId(), 1, Integer::sum);
                        // Stacks 1 to 3 give amplifier 0, 4 to 7 give 1, and 8 or more give 2.
                        int amp = Math.min(st / 4, 2);   // 스택 4당 1단계, 최대 저항 III.
                        // Both effects last 45 ticks, a little over two seconds, and are refreshed
                        // on each tick call while in combat.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 45, amp, true, false, false));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 45, 0, true, false, false));
                    } else {
                        stoneSkinStacks.remove(p.getUniqueId());
                    }
                })
                .build());

        // 간이 대장장이
        add(AbstractAugment.builder("auto_smith").name("간이 대장장이").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.NATURE).icon(Material.SMITHING_TABLE)
                .description("<gold>60초</gold> 동안 피해를 입지 않으면 갑옷을 모두 <dark_gray>네더라이트</dark_gray>로 강화합니다.")
                .onApply((p, d, ns, sv) -> sv.cooldowns().setCooldown(p.getUniqueId(), "smith_recent",
                        TimeUnit.SECONDS.toMillis(60)))
                .onDamage((e, p, s, sv) -> sv.cooldowns().setCooldown(p.getUniqueId(), "smith_recent",
                        TimeUnit.SECONDS.toMillis(60)))  // 피해 시 60초 리셋.
                .onTick((p, d, s, sv) -> {
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "smith_recent")) return;  // 최근 피격 X.
                    // The message and effects fire only when at least one piece was replaced; once
                    // every worn piece is netherite this returns false on each call.
                    if (upgradeArmorToNetherite(p)) {
                        p.chat("60초간 무사히 버틴 갑옷을 네더라이트로 강화했다!");
                        fx(p, Sound.BLOCK_ANVIL_USE, Particle.CRIT, sv);
                    }
                })
                .build());

        // 진실의 방
        add(AbstractAugment.builder("truth_room").name("진실의 방").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ENDER).icon(Material.END_PORTAL_FRAME)
                .description("처음 공격한 적 플레이어와 <aqua>하늘 위 결투장</aqua>으로 이동해 <gold>30초간</gold> 1:1로 싸웁니다. "
                        + "그동안 최대 체력 <red>+50%</red>. 30초가 지나거나 누군가 쓰러지면 원래 위치로 돌아갑니다. "
                        + "<gray>(쿨타임 120초)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // Only another player can be pulled into the room.
                    if (!(e.getEntity() instanceof Player target) || target == p) return;
                    // No room is opened while PvP is disabled.
                    if (!sv.pvpAllowed()) return;
                    // Neither side may already be in a room.
                    if (truthRoomBusy.contains(p.getUniqueId()) || truthRoomBusy.contains(target.getUniqueId())) return;
                    // The 120 second cooldown is spent only after all the checks pass.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "truth_room", TimeUnit.SECONDS.toMillis(120))) return;
                    startTruthRoom(p, target, sv);
                })
                .build());

        // 나서스
        add(AbstractAugment.builder("nasus").name("나서스").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.HUNTER).icon(Material.BONE)
                .description("처치로 스택을 쌓습니다: <yellow>몹 +2</yellow>, <red>적 플레이어 +10</red>. "
                        + "<red>스택 5당 공격력 +1</red> <gray>(최대 +15)</gray>. <gray>(근접 전용, 활 피해에는 미적용)</gray>")
                .onAttack((e, p, s, sv) -> {
                    if (e.getDamager() instanceof Projectile) return;   // 활 피해 제외.
                    // Five stacks give one point of damage: 37 stacks give +7, and the cap of 75
                    // gives +15.
                    int bonus = nasusStacks.getOrDefault(p.getUniqueId(), 0) / 5;
                    if (bonus > 0) e.setDamage(e.getDamage() + bonus);
                })
                .onKill((e, p, s, sv) -> addNasus(p, 2, sv))
                .onPlayerKill((p, v, s, sv) -> addNasus(p, 10, sv))
                .build());

        // 죽음의 문턱
        add(AbstractAugment.builder("deaths_door").name("죽음의 문턱").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR).icon(Material.BLAZE_POWDER)
                .description("<red>체력이 50% 미만</red>이 되면 <yellow>공격 속도 제한이 사라져</yellow> "
                        + "무한히 빠르게 공격할 수 있습니다. <gray>(이 상태에선 흡혈이 적용되지 않습니다)</gray>")
                .onTick((p, d, s, sv) -> {
                    // Strictly below half of max health; exactly half does not count.
                    boolean low = p.getHealth() < maxHealthOf(p) * 0.5;
                    // Adds the modifier when low and removes it when not, on every tick call.
                    setNoAttackCooldown(p, low, sv);
                    // 활성 상태를 쿨다운으로 표시한다.
                    if (low) sv.cooldowns().setCooldown(p.getUniqueId(), "deaths_door_active", 1500);
                })
                .build());

        // 한방 주의자
        add(AbstractAugment.builder("one_shot").name("한방 주의자").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.GAMBLE).icon(Material.TNT)
                .description("<yellow>근접</yellow> 공격이 <red>즉사급 피해</red>로 상대를 한 방에 처치합니다. "
                        + "하지만 <dark_red>자신도 어떤 피해든 받으면 즉사</dark_red>합니다. <gray>(활·투사체에는 미적용)</gray>")
                // 근접 공격만 — 투사체엔 적용하지 않는다.
                .onAttack((e, p, s, sv) -> {
                    // Projectiles are excluded so the instant kill is melee only.
                    if (e.getDamager() instanceof Projectile) return;   // 화살 제외.
                    if (!(e.getEntity() instanceof LivingEntity)) return;
                    // 10000 damage is far above normal health values, so the hit is meant to kill
                    // in one blow.
                    e.setDamage(10000.0);
                })
                // 본인이 맞으면 즉사.
                .onDamage((e, p, s, sv) -> e.setDamage(Math.max(e.getDamage(), 10000.0)))
                .build());

        // 방어구 부수기
        add(AbstractAugment.builder("armor_break").name("방어구 부수기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN).icon(Material.NETHERITE_AXE)
                .description("적 플레이어를 때리면 대상의 <aqua>방어력을 50% 무시</aqua>(5초간 감소)시킵니다. "
                        + "<gray>(쿨타임 15초)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // Only player targets can have their armor broken.
                    if (!(e.getEntity() instanceof Player target)) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "armor_break", TimeUnit.SECONDS.toMillis(15))) return;
                    // Halves armor for 100 ticks (5 s).
                    shredArmor(target, 0.5, 100, sv);
                    announceProc(p, "<aqua>방어구 부수기! <gray>대상 방어력 -50%", Sound.ITEM_SHIELD_BREAK, sv);
                })
                .build());

        // 연금술사의 유희
        add(AbstractAugment.builder("potion_toss").name("연금술사의 유희").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ALCHEMIST, AugmentTag.GAMBLE).icon(Material.SPLASH_POTION)
                .description("<gold>8초</gold>마다 주변 적 플레이어·몹에게 <yellow>무작위 투척 포션</yellow>을 던집니다.")
                .onTick((p, d, s, sv) -> {
                    // The 8 second cooldown is spent before the target search, so a toss with
                    // nobody in range still waits the full interval.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "potion_toss", TimeUnit.SECONDS.toMillis(8))) return;
                    tossRandomPotion(p, sv);
                })
                .build());

        // 암흑의 탄생
        add(AbstractAugment.builder("dark_birth").name("암흑의 탄생").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ASSASSIN, AugmentTag.NATURE).icon(Material.WITHER_ROSE)
                .description("적에게 <yellow>3회</yellow> 적중하면 <gold>5초간</gold> 주변 적을 해치는 <dark_purple>어둠의 오라</dark_purple>를 얻습니다.")
                .onAttack((e, p, s, sv) -> {
                    // Only hits on living entities count toward the three.
                    if (!(e.getEntity() instanceof LivingEntity)) return;
                    // merge inserts 1 for a new player and adds 1 otherwise, returning the new
                    // count.
                    int c = darkBirthHits.merge(p.getUniqueId(), 1, Integer::sum);
                    if (c >= 3) {
                        // The counter goes back to 0 once the aura is granted, so the next aura
                        // needs three fresh hits.
                        darkBirthHits.put(p.getUniqueId(), 0);
                        // The 5 second dark_aura flag is what the tick hook checks.
                        sv.cooldowns().setCooldown(p.getUniqueId(), "dark_aura", 5000);
                        announceProc(p, "<dark_purple>어둠의 오라 발동! <gray>(5초)", Sound.ENTITY_WITHER_AMBIENT, sv);
                    } else {
                        p.sendActionBar(TextUtil.mm("<dark_purple>암흑 " + circles(c, 3)));
                    }
                })
                .onTick((p, d, s, sv) -> {
                    // The aura only runs while the dark_aura flag is active.
                    if (!sv.cooldowns().isOnCooldown(p.getUniqueId(), "dark_aura")) return;
                    // 주변 4블록 적에게 지속 피해.
                    aoeDamage(p, p.getLocation(), 4.0, 3.0, sv, null);
                    // The smoke cloud spreads 2 blocks horizontally and 1 vertically around the
                    // player.
                    p.getWorld().spawnParticle(Particle.SMOKE, p.getLocation().add(0, 1, 0), 25, 2, 1, 2, 0.02);
                })
                .build());

        // 빠른 장전
        add(AbstractAugment.builder("quick_reload").name("빠른 장전").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.MOBILITY).icon(Material.BOW)
                .description("활을 <yellow>우클릭</yellow>하면 당기지 않고 <aqua>즉시 최대 위력</aqua>의 화살을 발사합니다.")
                .build());

        // 가고 싶은 데로 간다
        add(AbstractAugment.builder("freedom").name("가고 싶은 데로 간다").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.ALCHEMIST).icon(Material.HONEY_BOTTLE)
                .description("이동 방해 효과를 <aqua>무효화</aqua>하며 체력을 잃고 <yellow>회복 물질 통</yellow>을 떨어뜨립니다. "
                        + "통을 주우면 체력을 회복하고, 본인이 주우면 재사용 시간이 짧아집니다. <gray>(쿨타임 30초)</gray>")
                .onTick((p, d, s, sv) -> {
                    // Nothing happens unless the player has Slowness or Mining Fatigue.
                    if (!p.hasPotionEffect(PotionEffectType.SLOWNESS)
                            && !p.hasPotionEffect(PotionEffectType.MINING_FATIGUE)) return;
                    // A 30 second cooldown.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "freedom", TimeUnit.SECONDS.toMillis(30))) return;
                    p.removePotionEffect(PotionEffectType.SLOWNESS);
                    p.removePotionEffect(PotionEffectType.MINING_FATIGUE);
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
                    // Costs 2 health but never drops below 1: a player at 1.5 health is left at
                    // 1.0.
                    p.setHealth(Math.max(1.0, p.getHealth() - 2.0));
                    dropFreedomBarrel(p, sv);
                    announceProc(p, "<aqua>속박 탈출! 회복 물질 통을 떨어뜨렸다", Sound.ITEM_BOTTLE_EMPTY, sv);
                })
                .build());

        // 카우보이
        add(AbstractAugment.builder("cowboy").name("카우보이").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.SURVIVOR).icon(Material.SADDLE)
                .description("최대 체력 <red>-80%</red>. 체력 2배의 말에 탑승하며, 말을 타는 동안 <aqua>받는 피해가 75% 감소</aqua>하고 <gray>그 피해의 절반을 말이 대신 받습니다</gray>. "
                        + "말이 죽으면 <yellow>신속</yellow>을 얻고 <gold>90초</gold> 뒤 다시 소환됩니다.")
                // 최대 체력 -80%.
                .stat((acc, s) -> acc.addScalar(Attribute.MAX_HEALTH, -0.8))
                .onApply((p, d, ns, sv) -> spawnCowboyHorse(p))
                .onDamage((e, p, s, sv) -> {
                    // Only reduces damage while the player is riding a Horse.
                    Entity vehicle = p.getVehicle();
                    if (!(vehicle instanceof Horse horse)) return;
                    // 본인 피해 75% 경감, 원래 피해의 절반은 말이 받는다.
                    double raw = e.getDamage();
                    // The player takes a quarter: a raw 8 damage hit deals 2 to the player and 4
                    // to the horse.
                    e.setDamage(raw * 0.25);
                    // Damage to the horse is given without a source.
                    if (!horse.isDead()) horse.damage(raw * 0.5);
                })
                .onTick((p, d, s, sv) -> tickCowboy(p, sv))
                .build());

        // 분신
        add(AbstractAugment.builder("clone").name("분신").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.TRICKSTER, AugmentTag.ASSASSIN).icon(Material.PLAYER_HEAD)
                .description("<gold>90초</gold>마다 자신의 <gray>분신</gray>을 소환합니다. 적이 분신을 공격하면 분신이 사라지고 <dark_gray>실명</dark_gray>·<white>발광</white>을 <yellow>10초</yellow> 부여합니다.")
                .onApply((p, d, ns, sv) -> sv.cooldowns().setCooldown(p.getUniqueId(), "clone_spawn", TimeUnit.SECONDS.toMillis(90)))
                .onTick((p, d, s, sv) -> {
                    // onApply starts this cooldown, so the first clone appears 90 seconds after
                    // the augment is picked, not immediately.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "clone_spawn", TimeUnit.SECONDS.toMillis(90))) return;
                    spawnClone(p, sv);
                })
                .build());

        // 행운의 7
        add(AbstractAugment.builder("lucky_seven").name("행운의 7").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GAMBLE).icon(Material.CLOCK)
                .description("<gold>10초</gold>마다 타이틀에 1~10 룰렛이 돌아, <yellow>7</yellow>이 나오면 <green>전 스탯 +10%</green>"
                        + "(공격력·방어력·공속·최대체력·이동속도)를 10초간 얻습니다.")
                .onApply((p, d, ns, sv) -> sv.cooldowns().setCooldown(p.getUniqueId(), "lucky_seven", TimeUnit.SECONDS.toMillis(10)))
                .onTick((p, d, s, sv) -> {
                    // onApply pre-arms this timer, so the first roll comes 10 seconds after
                    // picking and then every 10 seconds.
                    if (sv.cooldowns().tryUse(p.getUniqueId(), "lucky_seven", TimeUnit.SECONDS.toMillis(10))) {
                        rollLuckySeven(p, sv);
                    }
                })
                .build());

        // 낚시꾼
        add(AbstractAugment.builder("fisherman").name("낚시꾼").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GAMBLE, AugmentTag.NATURE).icon(Material.FISHING_ROD)
                .description("낚싯대를 지급받고, 물고기를 낚으면 <yellow>25%</yellow> 확률로 <dark_gray>네더라이트 검</dark_gray>을 얻습니다. <gray>(도박 시너지)</gray>")
                .onApply((p, d, ns, sv) -> giveOrDrop(p, new ItemStack(Material.FISHING_ROD)))
                .build());

        // 도박 중독자
        add(AbstractAugment.builder("gambler_addict").name("도박 중독자").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GAMBLE).icon(Material.SKELETON_SKULL)
                .description("선택 시 <red>무작위 대상</red>을 뽑습니다. 본인이면 <dark_red>체력 1</dark_red>만 남고, 다른 유저면 그 유저 <yellow>현재 체력의 50%</yellow>만큼 피해를 줍니다.")
                .onApply((p, d, ns, sv) -> gamblerAddict(p, sv))
                .build());

        // 자연인
        add(AbstractAugment.builder("naturalist").name("자연인").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.NATURE, AugmentTag.MOBILITY).icon(Material.FERN)
                .description("<green>2칸 높이 풀숲</green>에서 웅크리면 <gray>은신</gray>합니다. 피해를 받거나 풀숲을 벗어나면 해제됩니다.")
                .onTick((p, d, s, sv) -> tickNaturalist(p, sv))
                .build());
    }

    /**
     * Reads the current attribute value, including modifiers, or returns the fallback when the
     * entity does not have that attribute.
     */
    private static double attr(LivingEntity entity, Attribute attribute, double fallback) {
        AttributeInstance inst = entity.getAttribute(attribute);
        return inst == null ? fallback : inst.getValue();
    }

    /**
     * Non-positive amounts are ignored.
     */
    private static void heal(Player player, double amount) {
        if (amount <= 0) {
            return;
        }
        // Clamps at max health: at 19 of 20, healing 2 only reaches 20.
        double max = attr(player, Attribute.MAX_HEALTH, 20.0);
        player.setHealth(Math.min(max, player.getHealth() + amount));
    }

    /**
     * The shared lock is checked first so a revive that is blocked does not spend its own
     * cooldown; only when both pass is the lock set.
     */
    private static boolean tryCheatDeath(Player p, String key, long cooldownMs, AugmentServices sv) {
        UUID id = p.getUniqueId();
        // For example, if one revive fires at t = 0, another lethal blow at t = 10 s is refused
        // without spending the second augment's cooldown.
        if (sv.cooldowns().isOnCooldown(id, CHEAT_DEATH_LOCK)) {
            return false;
        }
        if (!sv.cooldowns().tryUse(id, key, cooldownMs)) {
            return false;
        }
        // Shared lock so that only one cheat-death effect can trigger within this window
        sv.cooldowns().setCooldown(id, CHEAT_DEATH_LOCK, CHEAT_DEATH_LOCK_MS);
        return true;
    }

    private static void reviveWeakness(Player p) {
        p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0, false, true, true));
    }

    /**
     * Non-positive amounts are ignored.
     */
    private static void lifesteal(Player p, double amount, AugmentServices sv) {
        if (amount <= 0) {
            return;
        }
        UUID id = p.getUniqueId();
        // Lifesteal is disabled while either the deaths_door or undying_rage active flag is set.
        if (sv.cooldowns().isOnCooldown(id, "deaths_door_active")
                || sv.cooldowns().isOnCooldown(id, "undying_rage_active")) {
            return;
        }
        // The heal runs on the next tick via the scheduler, after the current damage event has
        // been handled.
        sv.plugin().getServer().getScheduler().runTask(sv.plugin(), () -> {
            // The player may have left before the task runs.
            if (!p.isOnline()) {
                return;
            }
            double max = attr(p, Attribute.MAX_HEALTH, 20.0);
            double before = p.getHealth();
            double after = Math.min(max, before + amount);
            // Health is only set when it actually rises, so a player already at full health gets
            // no heart particles.
            if (after > before) {
                p.setHealth(after);
                EntityUtil.particle(p, Particle.HEART, 3);
            }
        });
    }

    private static void dropExp(Location loc, int amount) {
        // Zero or negative amounts and locations without a world are ignored.
        if (amount <= 0 || loc.getWorld() == null) {
            return;
        }
        // Spawns a new orb and then sets its experience value.
        loc.getWorld().spawn(loc, ExperienceOrb.class).setExperience(amount);
    }

    private static void duelistReward(Player p, AugmentServices sv) {
        // Sets health directly to max health, a full heal.
        p.setHealth(attr(p, Attribute.MAX_HEALTH, 20.0));
        p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 300, 2));
        fx(p, Sound.ITEM_TOTEM_USE, Particle.HEART, sv);
    }

    /**
     * Sound and particles are each switched on or off through AugmentServices settings.
     */
    private static void fx(Player player, Sound sound, Particle particle, AugmentServices sv) {
        if (sv.soundsEnabled()) {
            EntityUtil.sound(player, sound, 1f, 1f);
        }
        if (sv.particlesEnabled()) {
            EntityUtil.particle(player, particle, 20);
        }
    }

    /**
     * The action bar message always shows; only the sound depends on the setting.
     */
    private static void announceProc(Player p, String miniMessage, Sound sound, AugmentServices sv) {
        p.sendActionBar(TextUtil.mm(miniMessage));
        if (sv.soundsEnabled()) {
            EntityUtil.sound(p, sound, 0.7f, 1.4f);
        }
    }

    /**
     * Builds filled then empty markers: (2, 3) gives two filled and one empty; a filled value
     * above total fills all of them.
     */
    private static String circles(int filled, int total) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            sb.append(i < filled ? "●" : "○");
        }
        return sb.toString();
    }

    /**
     * Monster and Player deaths count as combat kills; passive mobs do not.
     */
    private static boolean isCombatKill(Entity entity) {
        return entity instanceof Monster || entity instanceof Player;
    }

    /**
     * Falls back to the entity's current health when the attribute is missing.
     */
    private static double maxHealthOf(LivingEntity entity) {
        AttributeInstance inst = entity.getAttribute(Attribute.MAX_HEALTH);
        return inst == null ? entity.getHealth() : inst.getValue();
    }

    private static void setNoAttackCooldown(Player p, boolean on, AugmentServices sv) {
        AttributeInstance inst = p.getAttribute(Attribute.ATTACK_SPEED);
        if (inst == null) {
            return;
        }
        AttributeModifier existing = null;
        // Matches on the key part only, ignoring the namespace.
        for (AttributeModifier mod : inst.getModifiers()) {
            if (mod.getKey() != null && NO_ATTACK_COOLDOWN_KEY.equals(mod.getKey().getKey())) {
                existing = mod;
                break;
            }
        }
        // The modifier is added only when missing, so repeated tick calls while low do not stack
        // it; it adds 100 to attack speed.
        if (on && existing == null) {
            inst.addModifier(new AttributeModifier(new NamespacedKey(sv.plugin(), NO_ATTACK_COOLDOWN_KEY),
                    100, AttributeModifier.Operation.ADD_NUMBER));
        } else if (!on && existing != null) {
            // Removed as soon as health is back at or above half.
            inst.removeModifier(existing);
        }
    }

    /**
     * Players count only outside spectator and creative and only while PvP is allowed; every other
     * living entity must be a Monster.
     */
    private static boolean isValidTarget(Entity near, Player self, AugmentServices sv) {
        if (near == self || !(near instanceof LivingEntity)) {
            return false;
        }
        if (near instanceof Player tp) {
            GameMode gm = tp.getGameMode();
            if (gm == GameMode.SPECTATOR || gm == GameMode.CREATIVE) {
                return false;
            }
            return sv.pvpAllowed();
        }
        return near instanceof Monster;
    }

    private static void aoeDamage(Player p, Location center, double radius, double amount, AugmentServices sv, Entity exclude) {
        // A location without a world or a non-positive amount does nothing.
        if (center.getWorld() == null || amount <= 0) {
            return;
        }
        // getNearbyEntities searches a box whose half-size is the radius, so corner entities up to
        // about 1.7 times the radius away are included.
        for (Entity near : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            // exclude may be null, in which case nothing is excluded beyond what isValidTarget
            // rejects.
            if (near == exclude || !isValidTarget(near, p, sv)) {
                continue;
            }
            ((LivingEntity) near).damage(amount, p);
        }
    }

    private static void debuffAura(Player p, double radius, AugmentServices sv, PotionEffect effect) {
        // The same box search around the player as aoeDamage; the same PotionEffect instance is
        // applied to every target.
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            if (isValidTarget(near, p, sv)) {
                ((LivingEntity) near).addPotionEffect(effect);
            }
        }
    }

    private static LivingEntity nearestEnemy(Player p, double radius, AugmentServices sv) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            if (!isValidTarget(near, p, sv)) {
                continue;
            }
            // Squared distances are compared, which orders targets the same as true distance
            // without a square root.
            double d = near.getLocation().distanceSquared(p.getLocation());
            if (d < bestDist) {
                bestDist = d;
                best = (LivingEntity) near;
            }
        }
        return best;
    }

    private static void reflectMelee(EntityDamageEvent e, Player p, double amount, AugmentServices sv) {
        // Non-positive amounts and damage not caused by an entity are ignored.
        if (amount <= 0 || !(e instanceof EntityDamageByEntityEvent byEntity)) {
            return;
        }
        if (byEntity.getDamager() instanceof Projectile) {
            return;
        }
        // The damager must be living and not the player.
        if (!(byEntity.getDamager() instanceof LivingEntity attacker) || attacker == p) {
            return;
        }
        // Short guard so the reflected hit cannot bounce back and forth
        if (!sv.cooldowns().tryUse(p.getUniqueId(), "reflect_guard", 200L)) {
            return;
        }
        // The reflected damage is credited to the player.
        attacker.damage(amount, p);
    }

    private static void giveDiamondLoadout(Player p) {
        PlayerInventory inv = p.getInventory();
        // Each slot's old piece is read before the call and handed back after the new diamond
        // piece is set.
        displaceThenEquip(p, inv.getHelmet(), new ItemStack(Material.DIAMOND_HELMET), inv::setHelmet);
        displaceThenEquip(p, inv.getChestplate(), new ItemStack(Material.DIAMOND_CHESTPLATE), inv::setChestplate);
        displaceThenEquip(p, inv.getLeggings(), new ItemStack(Material.DIAMOND_LEGGINGS), inv::setLeggings);
        displaceThenEquip(p, inv.getBoots(), new ItemStack(Material.DIAMOND_BOOTS), inv::setBoots);
        giveOrDrop(p, new ItemStack(Material.DIAMOND_SWORD));
    }

    /**
     * The old item was read before this call, so overwriting the slot first does not lose it.
     */
    private static void displaceThenEquip(Player p, ItemStack current, ItemStack piece, Consumer<ItemStack> setter) {
        setter.accept(piece);
        // Empty slots are skipped so no air item is handed back.
        if (current != null && !current.getType().isAir()) {
            giveOrDrop(p, current);
        }
    }

    private static void giveOrDrop(Player p, ItemStack item) {
        // addItem returns the items that did not fit; each is dropped at the player's feet.
        for (ItemStack leftover : p.getInventory().addItem(item).values()) {
            if (p.getWorld() != null) {
                p.getWorld().dropItemNaturally(p.getLocation(), leftover);
            }
        }
    }

    private static void stun(LivingEntity target, int ticks, AugmentServices sv) {
        // Slowness VII (amplifier 6) for the stun length, with particles and icon shown.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 6, false, true, true));
        // Jump strength scaled to zero keeps the target from jumping. A high jump boost would
        // launch it instead, since current servers read the amplifier unsigned.
        NamespacedKey jumpKey = NamespacedKey.minecraft("apvp_stun_jump");
        // A -1.0 scalar multiplies jump strength by zero.
        addPercentModifier(target, Attribute.JUMP_STRENGTH, -1.0, jumpKey);
        // The jump modifier is removed after the same number of ticks as the slowness.
        removeModifierLater(target, Attribute.JUMP_STRENGTH, jumpKey, ticks, sv);
        // Particles and sound are skipped if the world is null.
        if (target.getWorld() != null) {
            target.getWorld().spawnParticle(Particle.CRIT,
                    target.getLocation().add(0, 2.2, 0), 20, 0.3, 0.3, 0.3, 0.1);
            target.getWorld().playSound(target.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.6f, 1.4f);
        }
    }

    private static void stripMeleeWeapons(Player p) {
        PlayerInventory inv = p.getInventory();
        // getStorageContents returns an array; melee weapons are set to null in it and written
        // back only if anything changed.
        ItemStack[] storage = inv.getStorageContents();
        boolean changed = false;
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] != null && isMeleeWeapon(storage[i].getType())) {
                storage[i] = null;
                changed = true;
            }
        }
        if (changed) {
            inv.setStorageContents(storage);
        }
        // The off hand is checked separately; armor slots are not checked.
        ItemStack off = inv.getItemInOffHand();
        if (off != null && isMeleeWeapon(off.getType())) {
            inv.setItemInOffHand(null);
        }
    }

    private static boolean isMeleeWeapon(Material m) {
        String n = m.name();
        // Matches by name suffix: IRON_AXE ends with _AXE and DIAMOND_PICKAXE with _PICKAXE; a
        // mace or trident matches neither.
        return n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE");
    }

    private static void empowerBows(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack[] storage = inv.getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            // Only modified bows are written back; the storage index matches the inventory slot
            // index.
            if (empowerBow(storage[i])) {
                inv.setItem(i, storage[i]);
            }
        }
        ItemStack off = inv.getItemInOffHand();
        if (empowerBow(off)) {
            inv.setItemInOffHand(off);
        }
    }

    private static boolean empowerBow(ItemStack it) {
        if (it == null || it.getType() != Material.BOW) {
            return false;
        }
        // A bow that already has Infinity and is unbreakable is skipped, so it is not rewritten on
        // every tick call.
        if (it.containsEnchantment(Enchantment.INFINITY)
                && it.getItemMeta() != null && it.getItemMeta().isUnbreakable()) {
            return false;
        }
        ItemMeta meta = it.getItemMeta();
        if (meta == null) {
            return false;
        }
        // Makes the bow unbreakable and adds Infinity I; returning true tells the caller to write
        // it back.
        meta.setUnbreakable(true);
        it.setItemMeta(meta);
        it.addUnsafeEnchantment(Enchantment.INFINITY, 1);
        return true;
    }

    private static void stripArmor(Player p) {
        PlayerInventory inv = p.getInventory();
        // Sets each armor slot to null, removing the pieces.
        inv.setHelmet(null);
        inv.setChestplate(null);
        inv.setLeggings(null);
        inv.setBoots(null);
    }

    private static void repairArmor(Player p) {
        PlayerInventory inv = p.getInventory();
        for (ItemStack piece : new ItemStack[]{inv.getHelmet(), inv.getChestplate(), inv.getLeggings(), inv.getBoots()}) {
            if (piece == null || piece.getType().isAir()) {
                continue;
            }
            // Items without Damageable meta or without damage are skipped, so pristine armor is
            // not rewritten.
            if (!(piece.getItemMeta() instanceof Damageable meta) || !meta.hasDamage()) {
                continue;
            }
            // Resets damage to zero and writes the meta back.
            meta.setDamage(0);
            piece.setItemMeta(meta);
        }
    }

    private static ItemStack sharpDiamondAxe() {
        ItemStack axe = new ItemStack(Material.DIAMOND_AXE);
        // Sharpness IV is added as an unsafe enchantment.
        axe.addUnsafeEnchantment(Enchantment.SHARPNESS, 4);
        return axe;
    }

    private static ItemStack lowDurabilityShield(int remaining) {
        ItemStack shield = new ItemStack(Material.SHIELD);
        int max = Material.SHIELD.getMaxDurability();
        if (shield.getItemMeta() instanceof Damageable meta) {
            // Damage is max durability minus remaining: a shield with 336 max durability gets 236
            // damage, leaving 100 uses; Math.max keeps it at zero if remaining is larger.
            meta.setDamage(Math.max(0, max - remaining));
            shield.setItemMeta(meta);
        }
        return shield;
    }

    private static void blinkBackwards(Player p, double distance) {
        Location loc = p.getLocation();
        if (loc.getWorld() == null) {
            return;
        }
        // Only the horizontal view direction is used.
        Vector back = loc.getDirection().setY(0);
        // Looking straight up or down gives a near-zero horizontal vector, and then the player
        // does not move.
        if (back.lengthSquared() < 1.0E-6) {
            return;
        }
        // The base spot is the given distance away, opposite the horizontal facing.
        Location base = loc.clone().add(back.normalize().multiply(-distance));
        // Try up to three blocks higher for a spot with two passable blocks
        for (int dy = 0; dy <= 3; dy++) {
            Location cand = base.clone().add(0, dy, 0);
            // Feet and head blocks must both be passable; if no height from 0 to 3 blocks above
            // the base works, the player stays put.
            if (cand.getBlock().isPassable() && cand.clone().add(0, 1, 0).getBlock().isPassable()) {
                // The player keeps their original yaw and pitch after the teleport.
                cand.setYaw(loc.getYaw());
                cand.setPitch(loc.getPitch());
                p.teleport(cand);
                return;
            }
        }
    }

    private static boolean isBehind(Player attacker, LivingEntity target) {
        // The target's horizontal facing direction.
        Vector facing = target.getLocation().getDirection().setY(0);
        // The horizontal vector from the target to the attacker.
        Vector toAttacker = attacker.getLocation().toVector().subtract(target.getLocation().toVector()).setY(0);
        // If either vector is almost zero, the attacker counts as not behind.
        if (facing.lengthSquared() < 1.0E-6 || toAttacker.lengthSquared() < 1.0E-6) {
            return false;
        }
        // A dot product below -0.2 means the attacker is more than about 101.5 degrees from the
        // target's facing: directly behind gives -1 and counts, directly to the side gives 0 and
        // does not.
        return facing.normalize().dot(toAttacker.normalize()) < -0.2;
    }

    private static final String[] TAUNTS = {
            "이걸 안들어오냐", "쫄?", "밥이네", "쉽네", "응 컷!"};
    /**
     * Cap on stored stacks; 75 stacks give 75 / 5 = 15 bonus damage.
     */
    private static final int NASUS_STACK_CAP = 75;

    private static void sendTaunt(Player p) {
        // Picks one line from TAUNTS by a random index and sends it as the player's chat.
        p.chat(TAUNTS[MathUtil.randomInt(0, TAUNTS.length - 1)]);
    }

    private static Player resolveDamager(EntityDamageEvent e) {
        // Only entity damage can have a player cause.
        if (!(e instanceof EntityDamageByEntityEvent by)) {
            return null;
        }
        if (by.getDamager() instanceof Player p) {
            return p;
        }
        // A projectile counts only when a player shot it; dispensers and mobs give null.
        if (by.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player sh) {
            return sh;
        }
        return null;
    }

    private static LivingEntity woundedEnemy(Player p, double radius, AugmentServices sv) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            // Only players are considered, unlike nearestEnemy.
            if (!(near instanceof Player)) {
                continue;
            }
            if (!isValidTarget(near, p, sv)) {
                continue;
            }
            LivingEntity le = (LivingEntity) near;
            // Players above half health are skipped.
            if (le.getHealth() > maxHealthOf(le) * 0.5) {
                continue;
            }
            // Squared distance comparison keeps the nearest wounded player.
            double dd = near.getLocation().distanceSquared(p.getLocation());
            if (dd < bestDist) {
                bestDist = dd;
                best = le;
            }
        }
        return best;
    }

    private static void drawTrail(Player viewer, LivingEntity target, boolean critical) {
        // The trail starts 0.3 above the viewer's feet and ends 1.0 above the target's feet.
        Location from = viewer.getLocation().add(0, 0.3, 0);
        Location to = target.getLocation().add(0, 1.0, 0);
        Vector dir = to.toVector().subtract(from.toVector());
        double dist = dir.length();
        // Targets closer than 1 block or farther than 90 get no trail.
        if (dist < 1.0 || dist > 90.0 || dir.lengthSquared() < 1.0E-6) {
            return;
        }
        dir.normalize();
        // Red dust, size 2.2 when critical and 1.6 otherwise.
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 0, 0), critical ? 2.2f : 1.6f);
        // Particles every half block starting 1 block out: a 10 block gap gives points at 1.0, 1.5
        // and so on up to 9.5, 18 in total.
        for (double dd = 1.0; dd < dist; dd += 0.5) {
            Location point = from.clone().add(dir.clone().multiply(dd));
            // Spawned through the viewer, so only that player sees them.
            viewer.spawnParticle(Particle.DUST, point, 2, 0.02, 0.02, 0.02, 0, dust);
        }
    }

    private static boolean upgradeArmorToNetherite(Player p) {
        PlayerInventory inv = p.getInventory();
        boolean any = false;
        // Each slot is upgraded independently; the result is true if any slot changed.
        ItemStack h = upgradePiece(inv.getHelmet(), "_HELMET", Material.NETHERITE_HELMET);
        if (h != null) {
            inv.setHelmet(h);
            any = true;
        }
        ItemStack c = upgradePiece(inv.getChestplate(), "_CHESTPLATE", Material.NETHERITE_CHESTPLATE);
        if (c != null) {
            inv.setChestplate(c);
            any = true;
        }
        ItemStack l = upgradePiece(inv.getLeggings(), "_LEGGINGS", Material.NETHERITE_LEGGINGS);
        if (l != null) {
            inv.setLeggings(l);
            any = true;
        }
        ItemStack b = upgradePiece(inv.getBoots(), "_BOOTS", Material.NETHERITE_BOOTS);
        if (b != null) {
            inv.setBoots(b);
            any = true;
        }
        return any;
    }

    private static ItemStack upgradePiece(ItemStack cur, String suffix, Material netherite) {
        // The suffix check keeps a slot item to its matching armor type, such as _HELMET for the
        // helmet; non-armor items are skipped, and pieces already netherite are left alone.
        if (cur == null || cur.getType().isAir() || !cur.getType().name().endsWith(suffix)
                || cur.getType() == netherite) {
            return null;
        }
        ItemStack up = new ItemStack(netherite);
        // Only enchantments and the unbreakable flag carry over; the new piece otherwise starts
        // with fresh meta.
        cur.getEnchantments().forEach(up::addUnsafeEnchantment);
        ItemMeta meta = up.getItemMeta();
        ItemMeta curMeta = cur.getItemMeta();
        if (meta != null && curMeta != null && curMeta.isUnbreakable()) {
            meta.setUnbreakable(true);
        }
        if (meta != null) {
            up.setItemMeta(meta);
        }
        return up;
    }

    private static void spawnCowboyHorse(Player p) {
        if (p.getWorld() == null) {
            return;
        }
        // Spawns a horse at the player's location.
        Horse horse = (Horse) p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
        horse.setAdult();
        horse.setTamed(true);
        horse.setOwner(p);
        AttributeInstance hp = horse.getAttribute(Attribute.MAX_HEALTH);
        if (hp != null) {
            // Doubles the base max health and then sets health to the new base value.
            hp.setBaseValue(hp.getBaseValue() * 2.0);
            horse.setHealth(hp.getBaseValue());
        }
        // A saddle is added so the horse can be ridden.
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        horse.addPassenger(p);
        // Tracking the horse lets tickCowboy detect when it is lost.
        cowboyHorse.put(p.getUniqueId(), horse.getUniqueId());
    }

    private static void tickCowboy(Player p, AugmentServices sv) {
        UUID pid = p.getUniqueId();
        UUID horseId = cowboyHorse.get(pid);
        // A horse that is missing, unloaded, not a horse or dead counts as lost.
        Horse horse = (horseId != null && Bukkit.getEntity(horseId) instanceof Horse h && !h.isDead()) ? h : null;
        if (horse != null) {
            // A tracked living horse with no rider gets the player back on it.
            if (horse.getPassengers().isEmpty()) horse.addPassenger(p);
            return;
        }
        // Removing the entry both tests whether a horse was tracked and makes the next tick take
        // the respawn branch instead.
        boolean wasTracked = cowboyHorse.remove(pid) != null;
        if (wasTracked) {
            // 소환마가 사라졌다 → 신속 5초 + 재소환 쿨타임(90초) 시작
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
            sv.cooldowns().setCooldown(pid, "cowboy_respawn", 90_000L);
            return;
        }
        // 쿨타임 중이면 재소환하지 않음(딜레이)
        if (sv.cooldowns().isOnCooldown(pid, "cowboy_respawn")) return;
        // Spawns a new horse once the respawn cooldown is over.
        spawnCowboyHorse(p);
    }

    private static void spawnClone(Player p, AugmentServices sv) {
        if (p.getWorld() == null) return;
        // The previous clone is removed from the map and from the world if still loaded.
        UUID old = cloneEntities.remove(p.getUniqueId());
        if (old != null && Bukkit.getEntity(old) != null) Bukkit.getEntity(old).remove();
        // Pitch is set to 0 so the clone stands level.
        Location loc = p.getLocation().clone(); loc.setPitch(0);
        // 상대가 실제로 '공격할 수 있는' 분신 — 전투 허수아비용 마네킹(위장 아머스탠드 X).
        Mannequin clone = (Mannequin) p.getWorld().spawnEntity(loc, EntityType.MANNEQUIN);
        // The mannequin takes the player's profile, so it shows the player's look.
        clone.setProfile(ResolvableProfile.resolvableProfile(p.getPlayerProfile()));
        // Immovable keeps it in place; it stays vulnerable so it can be hit.
        clone.setImmovable(true);
        clone.setInvulnerable(false);
        clone.customName(TextUtil.mm("<gray>" + p.getName()));
        clone.setCustomNameVisible(true);
        PlayerInventory inv = p.getInventory();
        EntityEquipment eq = clone.getEquipment();
        if (eq != null) {
            // Copies the player's armor and main hand item onto the clone.
            eq.setHelmet(inv.getHelmet()); eq.setChestplate(inv.getChestplate());
            eq.setLeggings(inv.getLeggings()); eq.setBoots(inv.getBoots());
            eq.setItemInMainHand(inv.getItemInMainHand());
        }
        // The owner's UUID string is stored on the clone under CLONE_KEY.
        clone.getPersistentDataContainer().set(
                new NamespacedKey(sv.plugin(), CLONE_KEY), PersistentDataType.STRING, p.getUniqueId().toString());
        // Tracked so cleanupSpawned and the next spawn can remove it.
        cloneEntities.put(p.getUniqueId(), clone.getUniqueId());
        p.getWorld().spawnParticle(Particle.CLOUD, p.getLocation().add(0, 1, 0), 20, 0.3, 0.6, 0.3, 0.02);
    }
    // ===================================================================
    // 트롤
    // ===================================================================

    private static void dropFreedomBarrel(Player p, AugmentServices sv) { // 자유로운 불꽃 의지 → 발밑에 회복 물질 통 드롭
        if (p.getWorld() == null) return;
        ItemStack barrel = new ItemStack(Material.HONEY_BOTTLE);
        ItemMeta meta = barrel.getItemMeta();
        if (meta != null) {
            // The dropping player's UUID string is stored on the bottle under FREEDOM_KEY.
            meta.getPersistentDataContainer().set(new NamespacedKey(sv.plugin(), FREEDOM_KEY), PersistentDataType.STRING, p.getUniqueId().toString());
            meta.displayName(TextUtil.mm("<aqua>회복 물질 통"));
            barrel.setItemMeta(meta);
        }
        // dropItem places the bottle at that spot, half a block above the feet.
        p.getWorld().dropItem(p.getLocation().add(0, 0.5, 0), barrel); // 발밑에 드롭
    }

    private static void giveBanishStar(Player p, AugmentServices sv) {   // 추방의 별
        ItemStack star = new ItemStack(Material.NETHER_STAR);
        ItemMeta m = star.getItemMeta();
        if (m != null) {
            // Marks the star with BANISH_KEY set to the string 1.
            m.getPersistentDataContainer().set(new NamespacedKey(sv.plugin(), BANISH_KEY), PersistentDataType.STRING, "1");
            m.displayName(TextUtil.mm("<light_purple>추방의 별 <gray>(상대 우클릭·1회용)"));
            star.setItemMeta(m);
        }
        // Given to the player, or dropped if the inventory is full.
        giveOrDrop(p, star);
    }

    private static void gamblerAddict(Player p, AugmentServices sv) { // 도박 중독자 → 자신 포함 무작위 플레이어 한 명
        // The pool always contains the player once, plus every other online player who is not a
        // spectator.
        List<Player> pool = new ArrayList<>();
        pool.add(p);
        for (Player o : sv.plugin().getServer().getOnlinePlayers()) if (o != p && o.getGameMode() != GameMode.SPECTATOR) pool.add(o);
        // Every pool member has the same chance; a player alone online always draws themselves.
        Player chosen = pool.get(MathUtil.randomInt(0, pool.size() - 1));
        if (chosen == p) {
            p.chat("도박 실패… 죽다 살았다!");                                           // 채팅 멘트
            // The player is left at 1 health.
            p.setHealth(1.0);                                               // 체력 반 하트
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 1f, 1.4f);
        } else {
            p.chat(chosen.getName() + " 당첨! 체력 반토막 낸다!");                                       // 채팅 멘트
            // Half the chosen player's current health, credited to the player.
            chosen.damage(chosen.getHealth() * 0.5, p);                                   // 대상 체력의 절반만큼 피해
        }
    }

    private static void addNasus(Player p, int amount, AugmentServices sv) {   // 나서스 악의
        UUID id = p.getUniqueId();
        // Adds the kill amount and caps at 75: 70 stacks plus a player kill worth 10 gives 75.
        int total = Math.min(NASUS_STACK_CAP, nasusStacks.getOrDefault(id, 0) + amount);
        nasusStacks.put(id, total);
        // The announcement runs on every kill, even when the cap is already reached.
        announceProc(p, "<dark_green>나서스 스택 <white>" + total + " <gray>(공격력 +" + (total / 5) + ")", Sound.ENTITY_WITHER_AMBIENT, sv);
    }
    // ===================================================================
    // 공용 헬퍼 — 방어구 파쇄 / 쓰로우 포션
    // ===================================================================

    private static void shredArmor(Player target, double fraction, int ticks, AugmentServices sv) {   // 방어력을 fraction 비율만큼 ticks 동안 감소
        // The same minecraft-namespace key is used on every target.
        NamespacedKey key = NamespacedKey.minecraft("apvp_armor_break");
        // A -0.5 scalar halves armor: 20 armor becomes 10.
        addPercentModifier(target, Attribute.ARMOR, -fraction, key);
        // A second break on the same target replaces the modifier and restarts the removal timer.
        removeModifierLater(target, Attribute.ARMOR, key, ticks, sv);
    }

    private static void tossRandomPotion(Player p, AugmentServices sv) {     // 근처 적을 향해 랜덤 투척 포션
        // Targets the nearest valid enemy within 12 blocks.
        LivingEntity target = nearestEnemy(p, 12, sv);
        if (target == null) return;
        PotionType[] types = {
                PotionType.POISON, PotionType.SLOWNESS,
                PotionType.WEAKNESS, PotionType.HARMING};
        ItemStack potionItem = new ItemStack(Material.SPLASH_POTION);
        if (potionItem.getItemMeta() instanceof PotionMeta pm) {
            // One of four potion types is picked at random.
            pm.setBasePotionType(types[MathUtil.randomInt(0, types.length - 1)]);
            potionItem.setItemMeta(pm);
        }
        // The potion is launched from the player, then its item is set.
        ThrownPotion thrown = p.launchProjectile(ThrownPotion.class);
        thrown.setItem(potionItem);
        Vector dir = target.getLocation().add(0, 0.5, 0).toVector()
                .subtract(p.getEyeLocation().toVector());
        // Redirects the potion toward the target's lower body at speed 0.9, unless the direction
        // is almost zero.
        if (dir.lengthSquared() > 1e-6) thrown.setVelocity(dir.normalize().multiply(0.9));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_SPLASH_POTION_THROW, 0.8f, 1.1f);
    }

    private static void startTruthRoom(Player owner, Player opp, AugmentServices sv) { // 진실의방: 30초, 소유자 체력 +50%, 사방 유리 벽
        // Both players are marked busy first, so no other room can start while this one is being
        // set up.
        truthRoomBusy.add(owner.getUniqueId());
        truthRoomBusy.add(opp.getUniqueId());

        Location ownerOrigin = owner.getLocation().clone();
        Location oppOrigin = opp.getLocation().clone();
        World w = owner.getWorld();

        // 높은 창공에 전용 방을 만들어 기존 지형과 분리
        int baseY = Math.min(w.getMaxHeight() - 12, 240);
        // The room is centred on the owner's block X and Z.
        Location center = new Location(w, ownerOrigin.getBlockX() + 0.5, baseY, ownerOrigin.getBlockZ() + 0.5);

        // Saves the original blocks so endTruthRoom can restore them.
        Map<Location, BlockData> restore = buildArena(center);

        // 최대 체력 +50%
        NamespacedKey hpKey = NamespacedKey.minecraft("apvp_truth_hp");
        // Only the owner gets the 50% max health bonus.
        addPercentModifier(owner, Attribute.MAX_HEALTH, 0.5, hpKey);
        AttributeInstance maxHp = owner.getAttribute(Attribute.MAX_HEALTH);
        // The owner is healed to the new maximum.
        if (maxHp != null) owner.setHealth(maxHp.getValue());

        // The two spots are 6 blocks apart, one block above the floor, each facing the other.
        Location a = center.clone().add(-3, 1, 0), b = center.clone().add(3, 1, 0);
        a.setDirection(b.toVector().subtract(a.toVector()));
        b.setDirection(a.toVector().subtract(b.toVector()));
        owner.teleport(a);
        opp.teleport(b);

        Title t = Title.title(TextUtil.mm("<gradient:#7efff5:#c77dff><bold>진실의 방</bold></gradient>"),
                TextUtil.mm("<gray>30초간의 결투!"),
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(500)));
        owner.showTitle(t); opp.showTitle(t);
        w.playSound(center, Sound.BLOCK_END_PORTAL_SPAWN, 1f, 1f);

        // Single-element arrays let the lambda change the countdown and cancel its own task.
        int[] left = {30};
        BukkitTask[] task = new BukkitTask[1];
        // Runs first after 20 ticks and then every 20 ticks, so the count reaches 0 after about 30
        // seconds.
        task[0] = sv.plugin().getServer().getScheduler().runTaskTimer(sv.plugin(), () -> {
            left[0]--;
            // The room also ends early if either player leaves, dies or turns spectator.
            boolean over = left[0] <= 0 || !owner.isOnline() || !opp.isOnline()
                    || owner.getGameMode() == GameMode.SPECTATOR || opp.getGameMode() == GameMode.SPECTATOR
                    || owner.isDead() || opp.isDead();
            if (over) {
                if (task[0] != null) task[0].cancel();
                endTruthRoom(owner, opp, ownerOrigin, oppOrigin, restore, hpKey);
            } else {
                owner.sendActionBar(TextUtil.mm("<gold>진실의 방 <white>" + left[0] + "초"));
                opp.sendActionBar(TextUtil.mm("<gold>진실의 방 <white>" + left[0] + "초"));
            }
        }, 20L, 20L);
    }

    private static void endTruthRoom(Player owner, Player opp,
                                     Location ownerOrigin, Location oppOrigin,
                                     Map<Location, BlockData> restore, NamespacedKey hpKey) {
        // Removes the bonus, then clamps health down to the restored maximum.
        removeModifier(owner, Attribute.MAX_HEALTH, hpKey);
        AttributeInstance maxHp = owner.getAttribute(Attribute.MAX_HEALTH);
        if (maxHp != null && owner.getHealth() > maxHp.getValue()) owner.setHealth(maxHp.getValue());

        // Players are sent back only if online and not spectators.
        if (owner.isOnline() && owner.getGameMode() != GameMode.SPECTATOR) owner.teleport(ownerOrigin);
        if (opp.isOnline() && opp.getGameMode() != GameMode.SPECTATOR) opp.teleport(oppOrigin);

        // The original blocks are put back.
        restoreArena(restore);

        // Both players are freed for new rooms.
        truthRoomBusy.remove(owner.getUniqueId());
        truthRoomBusy.remove(opp.getUniqueId());
    }

    private static Map<Location, BlockData> buildArena(Location center) {
        Map<Location, BlockData> orig = new HashMap<>();
        World w = center.getWorld();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        // A floor of 13 by 13 blocks (169) plus a 48-column perimeter four blocks high (192), 361
        // saved blocks in all.
        int r = 6; // 반경 6칸 → 13x13 결투장
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                saveSet(w, cx + x, cy, cz + z, Material.SMOOTH_STONE, orig); // 바닥
                if (Math.abs(x) == r || Math.abs(z) == r) {
                    for (int y = 1; y <= 4; y++) {
                        saveSet(w, cx + x, cy + y, cz + z, Material.GLASS, orig); // 가장자리 유리 벽
                    }
                }
            }
        }
        return orig;
    }

    private static void saveSet(World w, int x, int y, int z, Material m,
                                Map<Location, BlockData> orig) {
        Block b = w.getBlockAt(x, y, z);
        // Each position is visited once, so the saved original is never overwritten by an arena
        // block.
        orig.put(b.getLocation(), b.getBlockData());
        b.setType(m, false); // 물리 갱신 없이 설치
    }

    private static void restoreArena(Map<Location, BlockData> orig) {
        for (Map.Entry<Location, BlockData> en : orig.entrySet()) {
            // Restored without physics updates, matching how the blocks were placed.
            en.getKey().getBlock().setBlockData(en.getValue(), false);
        }
    }
    // ===================================================================
    // 럭키 세븐 — 옛스러운 갬블링 연출: 1~10 숫자 스핀 후 당첨 숫자 공개
    // ===================================================================

    private static void rollLuckySeven(Player p, AugmentServices sv) {
        // The result is chosen first; the earlier frames are only for show.
        int result = MathUtil.randomInt(1, 10);
        int[] frames = new int[12];
        // Eleven random spin frames, then the result as the twelfth.
        for (int i = 0; i < 11; i++) frames[i] = MathUtil.randomInt(1, 10);   // 회전하는 숫자들
        frames[11] = result;                                                   // 마지막에 당첨

        for (int i = 0; i < 12; i++) {
            final int idx = i;
            // Frame i is shown after i * 3 ticks, so the last appears after 33 ticks.
            sv.plugin().getServer().getScheduler().runTaskLater(sv.plugin(), () -> {
                // The player may have left before a frame runs.
                if (!p.isOnline()) return;
                int n = frames[idx];
                boolean last = idx == 11;
                // Spin frames are yellow; the last is gold and bold for a 7 and gray otherwise.
                String color = last ? (n == 7 ? "<gold><bold>" : "<gray>") : "<yellow>";
                Component sub = last
                        ? TextUtil.mm(n == 7 ? "<green>대박! 전 스탯 +10% (10초)" : "<dark_gray>다음 기회에…")
                        : Component.empty();
                // The last frame stays on screen 1600 ms, the others 220 ms.
                p.showTitle(Title.title(TextUtil.mm(color + "[ " + n + " ]"), sub,
                        Title.Times.times(Duration.ZERO,
                                Duration.ofMillis(last ? 1600 : 220),
                                Duration.ofMillis(120))));
                if (last && n == 7) {
                    applyRouletteBuff(p, 200, sv);   // 7 당첨 → 5스탯 +10% 200틱(10초)
                    p.getWorld().playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
                    EntityUtil.particle(p, Particle.TOTEM_OF_UNDYING, 30);
                } else if (last) {
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.7f);
                } else {
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f, 1.5f);
                }
            }, i * 3L);   // 3틱 간격으로 숫자가 바뀌는 스핀 연출
        }
    }

    private static void applyRouletteBuff(Player p, int ticks, AugmentServices sv) {
        // Each attribute has its own key, so a new 7 within the buff time replaces the modifiers
        // and restarts the 200-tick timers.
        tempPercent(p, Attribute.ATTACK_DAMAGE, 0.10, ticks, "apvp_l7_atk", sv);
        tempPercent(p, Attribute.ARMOR, 0.10, ticks, "apvp_l7_arm", sv);
        tempPercent(p, Attribute.ATTACK_SPEED, 0.10, ticks, "apvp_l7_as", sv);
        tempPercent(p, Attribute.MAX_HEALTH, 0.10, ticks, "apvp_l7_hp", sv);
        tempPercent(p, Attribute.MOVEMENT_SPEED, 0.10, ticks, "apvp_l7_ms", sv);
    }

    private static void tempPercent(Player p, Attribute attr, double amount,
                                    int ticks, String keyName, AugmentServices sv) {
        // The key is built in the minecraft namespace from the given name.
        NamespacedKey key = NamespacedKey.minecraft(keyName);
        addPercentModifier(p, attr, amount, key);
        removeModifierLater(p, attr, key, ticks, sv);
    }

    private static void addPercentModifier(LivingEntity entity, Attribute attr, double amount,
                                           NamespacedKey key) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        // Modifiers with the same key are removed first so the new one replaces rather than
        // duplicates; the list is copied so removal does not disturb the loop.
        for (AttributeModifier m : new ArrayList<>(inst.getModifiers())) {
            if (key.equals(m.getKey())) inst.removeModifier(m);
        }
        // MULTIPLY_SCALAR_1 multiplies the value by one plus the amount: 0.10 turns 20 armor into
        // 22.
        inst.addModifier(new AttributeModifier(key, amount,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1));
    }

    private static void removeModifier(LivingEntity entity, Attribute attr, NamespacedKey key) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        // Iterates over a copy because matching modifiers are removed during the loop.
        for (AttributeModifier m : new ArrayList<>(inst.getModifiers())) {
            if (key.equals(m.getKey())) inst.removeModifier(m);
        }
    }

    /**
     * A renewed modifier cancels the earlier pending removal under its key, so the new one lasts
     * its own full duration.
     */
    private static void removeModifierLater(LivingEntity entity, Attribute attr,
                                            NamespacedKey key, int ticks, AugmentServices sv) {
        // One pending removal per entity and key.
        String pending = entity.getUniqueId() + " " + key;
        // put returns the earlier pending task, if any.
        BukkitTask earlier = modifierRemovals.put(pending, sv.plugin().getServer().getScheduler().runTaskLater(sv.plugin(), () -> {
            // The task clears its own entry before removing the modifier.
            modifierRemovals.remove(pending);
            removeModifier(entity, attr, key);
        }, ticks));
        // The earlier task is cancelled so the modifier lasts the full new duration.
        if (earlier != null) earlier.cancel();
    }

    private static void tickNaturalist(Player p, AugmentServices sv) {
        // Counts consecutive tick calls while sneaking in tall plants.
        if (isInTallGrass(p) && p.isSneaking()) {
            int t = naturalistStacks.merge(p.getUniqueId(), 1, Integer::sum);
            // From the third call on, invisibility for 40 ticks is re-applied on each call.
            if (t >= 3) p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0, true, false, false));
        } else naturalistStacks.remove(p.getUniqueId());
    }

    private static boolean isInTallGrass(Player p) {
        // Checks the block at the feet and the one above.
        Material feet = p.getLocation().getBlock().getType(), head = p.getLocation().clone().add(0, 1, 0).getBlock().getType();
        // Both must be tall grass or large fern, so the player must be inside a two-block-high
        // plant.
        return isTallPlant(feet) && isTallPlant(head);
    }

    /**
     * Tall grass and large fern are the only plants that count.
     */
    private static boolean isTallPlant(Material m) { return m == Material.TALL_GRASS || m == Material.LARGE_FERN; }
}
