package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.synergy.SynergyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * 증강 시스템의 조율자.
 *
 * <ul>
 *   <li>랜덤 선택: 보유 증강은 '다시 등장 금지', 제시 기록은 '다시 제시 금지' 토글로
 *       각각 독립적으로 거른다.</li>
 *   <li>속성: 보유 증강의 {@link Augment#contribute} + 시너지 패시브를 합산해
 *       현재 속성 전부를 재계산하고, 이름공간이 같은 기존 모디파이어는 제거 후 재적용한다
 *       (중복 누적 방지).</li>
 *   <li>발동 디스패처: 전투/채굴/틱 이벤트마다 보유 증강의 훅을 호출한다.</li>
 * </ul>
 */
public final class AugmentManager {

    /**
     * 이 매니저가 관리하는 속성 — 증강이 어떤 속성을 다루든 반드시 여기에 포함되어야 한다.
     * 재계산 시 목록에 없는 속성의 기존 모디파이어는 남기 때문.
     */
    private static final List<Attribute> MANAGED_ATTRS = List.of(
            Attribute.MAX_HEALTH, Attribute.ATTACK_DAMAGE, Attribute.ATTACK_SPEED,
            Attribute.ARMOR, Attribute.ARMOR_TOUGHNESS, Attribute.MOVEMENT_SPEED,
            Attribute.KNOCKBACK_RESISTANCE, Attribute.LUCK, Attribute.SCALE);

    /** 이 매니저가 관리하는 포션 — contributePotions가 다루는 효과는 반드시 여기 포함. */
    private static final List<PotionEffectType> MANAGED_POTIONS = List.of(
            PotionEffectType.HASTE, PotionEffectType.NIGHT_VISION,
            PotionEffectType.WATER_BREATHING, PotionEffectType.DOLPHINS_GRACE,
            PotionEffectType.JUMP_BOOST, PotionEffectType.FIRE_RESISTANCE,
            PotionEffectType.REGENERATION);

    /** 적용하는 포션 효과 지속 시간(틱). */
    public static final int POTION_DURATION_TICKS = 260;

    private final AugmentServices services;
    private final ConfigManager config;
    private final AugmentRegistry registry;
    private final SynergyManager synergy;
    private final PlayerDataManager dataManager;
    /** 모디파이어 이름공간 — 플러그인 이름 소문자. */
    private final String namespace;

    public AugmentManager(AugmentServices services, ConfigManager config,
                          AugmentRegistry registry, SynergyManager synergy,
                          PlayerDataManager dataManager) {
        this.services = services;
        this.config = config;
        this.registry = registry;
        this.synergy = synergy;
        this.dataManager = dataManager;
        // Lowercasing with Locale.ROOT keeps the namespace the same on any server locale. Modifier
        // removal matches on this exact string, so it must stay stable between runs.
        this.namespace = services.plugin().getName().toLowerCase(Locale.ROOT);
    }

    public AugmentRegistry registry() {
        return registry;
    }

    public SynergyManager synergy() {
        return synergy;
    }

    // === 랜덤 선택 =========================================================

    /** 플레이어에게 제시할 3개를 뽑는다. 등급은 가중치 기반 희귀도 → 풀 → 랜덤 순. */
    public List<Augment> rollThree(Player player, PlayerData data) {
        // A null forced rarity always takes the normal weighted roll.
        return rollThree(player, data, null);
    }

    /**
     * 플레이어에게 제시할 3개를 뽑는다.
     * <p>등급 결정은 {@link ConfigManager#rarityWeight(AugmentRarity)}를 가중치로 쓴 확률 추첨이며,
     * 후보가 3개 이상인 등급만 추첨 대상이다. 그런 등급이 없으면 후보 있는 등급 전부에서
     * 추첨하고, 후보가 완전히 없으면 빈 리스트를 반환한다.
     * @param forcedRarity 지정하면 그 등급에서 후보를 뽑는다. 그 등급의 풀이 비어 있으면
     *                     일반 가중치 추첨으로 대체한다.
     */
    public List<Augment> rollThree(Player player, PlayerData data, AugmentRarity forcedRarity) {
        List<Augment> eligible = new ArrayList<>();
        for (Augment aug : registry.all()) {
            if (isEligible(aug, player, data)) {
                eligible.add(aug);
            }
        }
        // Returning early here means byRarity, and every pool built from it, has at least one
        // rarity. rollRarity needs a non-empty set.
        if (eligible.isEmpty()) {
            return List.of();
        }
        Map<AugmentRarity, List<Augment>> byRarity = new EnumMap<>(AugmentRarity.class);
        for (Augment aug : eligible) {
            byRarity.computeIfAbsent(aug.rarity(), r -> new ArrayList<>()).add(aug);
        }
        AugmentRarity rarity;
        // A forced rarity with only one or two candidates is still used, so the result can hold
        // fewer than three.
        if (forcedRarity != null && !byRarity.getOrDefault(forcedRarity, List.of()).isEmpty()) {
            rarity = forcedRarity;
        } else {
            // 3개 몫이 나오는 등급만 추첨 풀에 올린다.
            EnumSet<AugmentRarity> rarityPool = EnumSet.noneOf(AugmentRarity.class);
            for (Map.Entry<AugmentRarity, List<Augment>> entry : byRarity.entrySet()) {
                // Example: SILVER has 5 candidates, GOLD 2 and PRISM 0. Only SILVER enters the
                // roll, so all three slots can be filled.
                if (entry.getValue().size() >= 3) {
                    rarityPool.add(entry.getKey());
                }
            }
            if (rarityPool.isEmpty()) {
                // No rarity can fill three slots, so every rarity with at least one candidate is
                // rolled. The result then holds fewer than three.
                rarityPool.addAll(byRarity.keySet());
            }
            rarity = rollRarity(rarityPool);
        }
        // The pool is copied because shuffle reorders the list in place.
        List<Augment> pool = new ArrayList<>(byRarity.getOrDefault(rarity, List.of()));
        Collections.shuffle(pool, ThreadLocalRandom.current());
        // The subList view is copied so the returned list is independent of pool. With min, pools
        // smaller than three still work.
        List<Augment> chosen = new ArrayList<>(pool.subList(0, Math.min(3, pool.size())));
        // 다시 제시 금지가 켜져 있으면, 제시된 시점에 '본 적 있음'으로 기록한다 —
        // 플레이어가 고르지 않고 넘긴 것도 포함이다.
        if (config.offeredNeverAgain()) {
            for (Augment aug : chosen) {
                // This runs before the player chooses, so skipped offers are also recorded.
                data.offeredAugments().add(aug.id());
            }
            data.markDirty();
        }
        return chosen;
    }

    /**
     * 선택 후보 적격성.
     * <p>보유일 때: 스택을 더 쌓을 수 있으면 적격, 아니면 '다시 등장 금지'가 꺼져 있을 때만 적격.
     * 미보유일 때: '다시 제시 금지'가 켜져 있고 이미 제시된 증강이면 스택 가능 증강만 적격.
     */
    private boolean isEligible(Augment aug, Player player, PlayerData data) {
        if (!aug.canAppear(player, data)) {
            return false;
        }
        boolean owned = data.hasAugment(aug.id());
        // Stacking needs both the augment and the config to allow it, plus room below maxStacks.
        boolean stackAvailable = aug.stackable() && config.allowStackable()
                && data.stacksOf(aug.id()) < aug.maxStacks();
        if (owned) {
            if (stackAvailable) {
                return true;
            }
            // An owned augment that cannot stack further reappears only when 'selected never
            // again' is off.
            return !config.selectedNeverAgain();
        }
        if (config.offeredNeverAgain() && data.offeredAugments().contains(aug.id())) {
            // This augment is not owned, so its stack count is zero. Any stackable augment
            // therefore still has room.
            return aug.stackable() && config.allowStackable();
        }
        return true;
    }

    /** 가중치 기반 등급 1종 추첨. */
    public AugmentRarity rollRarityByWeight() {
        return rollRarity(EnumSet.allOf(AugmentRarity.class));
    }

    /** available 풀만으로 이루어진 누적 가중치 추첨 — 가중치 합이 0이면 균등 추첨. */
    private AugmentRarity rollRarity(Set<AugmentRarity> available) {
        double total = 0.0;
        for (AugmentRarity r : available) {
            // Negative weights count as zero, both here and in the subtraction below.
            total += Math.max(0.0, config.rarityWeight(r));
        }
        if (total <= 0.0) {
            // This runs when every weight is zero. available must not be empty, or nextInt(0)
            // throws.
            int idx = ThreadLocalRandom.current().nextInt(available.size());
            return new ArrayList<>(available).get(idx);
        }
        // EnumSet iterates in declaration order. With the default weights 65/28/7 the total is
        // 100. A roll of 80 leaves 15 after SILVER, then drops below zero at GOLD, so GOLD is
        // picked.
        double roll = ThreadLocalRandom.current().nextDouble() * total;
        for (AugmentRarity r : available) {
            roll -= Math.max(0.0, config.rarityWeight(r));
            if (roll <= 0.0) {
                return r;
            }
        }
        // This is reached only if floating-point rounding leaves the roll just above zero after
        // the last subtraction.
        return available.iterator().next();
    }

    /**
     * 랜덤 상자면 같은 등급의 적격한 일반 증강 중 하나로 치환해 돌려준다(없으면 null).
     * 아니면 원본을 그대로 반환한다.
     */
    public Augment resolveRandomBox(Player player, PlayerData data, Augment augment) {
        // Null and ordinary augments pass through unchanged.
        if (augment == null || !AugmentRegistry.isRandomBox(augment.id())) {
            return augment;
        }
        return pickRandomOfRarity(player, data, AugmentRegistry.randomBoxReward(augment.id()));
    }

    /**
     * 같은 등급 풀에서 플레이어에게 적격한 일반 증강 1개를 뽑는다.
     * 랜덤 상자는 제외한다. 후보가 없으면 null.
     */
    private Augment pickRandomOfRarity(Player player, PlayerData data, AugmentRarity rarity) {
        List<Augment> pool = new ArrayList<>();
        for (Augment aug : registry.all()) {
            // Random boxes are excluded, so a box never resolves to another box and applyAugment
            // recurses at most one level.
            if (aug.rarity() != rarity || AugmentRegistry.isRandomBox(aug.id())) {
                continue;
            }
            if (!isEligible(aug, player, data)) {
                continue;
            }
            pool.add(aug);
        }
        if (pool.isEmpty()) {
            return null;
        }
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * 증강을 플레이어에게 적용한다. 스택이 늘 때마다 onApply가 실행되고,
     * 이후 속성/포션을 재계산하고 데이터를 저장한다.
     * @return 실제로 적용됐으면 true — 스택이 꽉 찼거나 치환할 후보가 없으면 false.
     */
    public boolean applyAugment(Player player, PlayerData data, Augment augment) {
        if (augment == null) {
            return false;
        }
        if (AugmentRegistry.isRandomBox(augment.id())) {
            Augment real = pickRandomOfRarity(player, data,
                    AugmentRegistry.randomBoxReward(augment.id()));
            // Eligibility was already checked by pickRandomOfRarity, but the max-stack check still
            // applies in the recursive call.
            return real != null && applyAugment(player, data, real);
        }
        if (AugmentRegistry.GOLD_RUSH_ID.equals(augment.id())) {
            // 골드 증강 2개를 즉시 부여한다. 한쪽만 막혀도 나머지는 받는다.
            boolean any = false;
            // Each pick runs after the previous apply, so the second pick sees the first one's new
            // stacks. gold_rush itself is never stacked or recorded.
            for (int i = 0; i < 2; i++) {
                Augment real = pickRandomOfRarity(player, data, AugmentRarity.GOLD);
                if (real != null && applyAugment(player, data, real)) {
                    any = true;
                }
            }
            return any;
        }
        // Checked before adding, so a full augment leaves data untouched.
        if (data.stacksOf(augment.id()) >= augment.maxStacks()) {
            return false; // 이미 최대 스택
        }
        data.addAugmentStack(augment.id());
        // 적용된 증강은 제시 기록에도 남긴다.
        data.offeredAugments().add(augment.id());
        // The count is read after the increment, so onApply sees the count that includes this
        // stack.
        int stacks = data.stacksOf(augment.id());
        try {
            augment.onApply(player, data, stacks, services);
        } catch (Exception ex) {
            services.plugin().getLogger().warning(
                    "onApply 예외(" + augment.id() + "): " + ex.getMessage());
        }
        recalculate(player, data);
        // Saved only after recalculation, once the stack change is final.
        dataManager.save(player.getUniqueId());
        return true;
    }

    // === 속성/포션 재계산 =================================================

    /** 보유 증강 + 시너지 패시브를 모아 속성/포션을 재계산한다. */
    public void recalculate(Player player, PlayerData data) {
        // Totals are rebuilt from scratch each time, so augments that are no longer owned stop
        // contributing.
        StatAccumulator acc = new StatAccumulator();
        Map<PotionEffectType, Integer> potions = new HashMap<>();
        for (Map.Entry<String, Integer> entry : data.augmentStacks().entrySet()) {
            Augment aug = registry.get(entry.getKey());
            if (aug == null) {
                continue; // 등록되지 않은 증강
            }
            int stacks = entry.getValue();
            try {
                aug.contribute(acc, stacks);
                aug.contributePotions(potions, stacks);
            } catch (Exception ex) {
                // 증강 하나의 예외가 재계산 전체를 막지 않게 한다.
                services.plugin().getLogger()
                        .warning("contribute 예외(" + aug.id() + "): " + ex.getMessage());
            }
        }
        if (config.synergyEnabled()) {
            // Synergy passives are added on top of the augment totals, not in place of them.
            synergy.contributePassive(acc, potions, data);
        }
        applyAttributes(player, acc);
        applyPotions(player, potions);
    }

    /** MAX_HEALTH 감소 시 체력을 보정하기 위해 재계산 직전 최대 체력을 기억한다. */
    private void applyAttributes(Player player, StatAccumulator acc) {
        // A player without a MAX_HEALTH attribute counts as 20.0 both before and after.
        double oldMaxHealth = attrValue(player, Attribute.MAX_HEALTH, 20.0);
        for (Attribute attribute : MANAGED_ATTRS) {
            AttributeInstance inst = player.getAttribute(attribute);
            if (inst == null) {
                continue;
            }
            // 이름공간이 같은 기존 모디파이어만 제거 — 다른 플러그인의 모디파이어는 건드리지 않는다.
            for (AttributeModifier mod : new ArrayList<>(inst.getModifiers())) {
                // Every modifier added below uses this namespace, so each recalculation first
                // clears the previous round's modifiers and values never pile up.
                if (mod.getKey() != null && namespace.equals(mod.getKey().getNamespace())) {
                    inst.removeModifier(mod);
                }
            }
            StatAccumulator.Entry entry = acc.entries().get(attribute);
            if (entry == null) {
                continue; // 아무 증강도 기여하지 않음 — 기본값 유지
            }
            // A zero total adds no modifier.
            if (entry.flat != 0.0) {
                inst.addModifier(new AttributeModifier(key(attribute, "flat"),
                        entry.flat, AttributeModifier.Operation.ADD_NUMBER));
            }
            // ADD_SCALAR multiplies the base after ADD_NUMBER. Example: max health 20 with flat 4
            // and scalar 0.1 gives 24 + 2.4 = 26.4.
            if (entry.scalar != 0.0) {
                inst.addModifier(new AttributeModifier(key(attribute, "scalar"),
                        entry.scalar, AttributeModifier.Operation.ADD_SCALAR));
            }
        }
        // 최대 체력이 줄면 현재 체력이 새 최대치 위로 남지 않게 조정한다.
        double newMaxHealth = attrValue(player, Attribute.MAX_HEALTH, 20.0);
        if (newMaxHealth < oldMaxHealth && player.getHealth() > newMaxHealth) {
            // The floor of 1.0 means shrinking max health never kills the player on its own.
            player.setHealth(Math.max(1.0, newMaxHealth));
        }
    }

    private void applyPotions(Player player, Map<PotionEffectType, Integer> potions) {
        for (PotionEffectType type : MANAGED_POTIONS) {
            Integer amplifier = potions.get(type);
            if (amplifier != null) {
                // 260 ticks is 13 seconds, so effects last only while recalculations keep renewing
                // them. The ambient flag set here is what the removal check below uses to
                // recognise these effects.
                player.addPotionEffect(new PotionEffect(type, POTION_DURATION_TICKS,
                        amplifier, true, false, false));
                continue;
            }
            // 더는 기여하지 않는 포션 — 이 매니저가 부여한 것으로 보이는 효과
            // (앰비언트이고 무한이거나 지속 시간이 적용 지속 시간 이하)만 제거한다.
            if (player.hasPotionEffect(type)) {
                PotionEffect current = player.getPotionEffect(type);
                // A duration of -1 is an infinite effect.
                if (current != null && current.isAmbient()
                        && (current.getDuration() == -1
                            || current.getDuration() <= POTION_DURATION_TICKS)) {
                    player.removePotionEffect(type);
                }
            }
        }
    }

    /** 포션을 재적용한다 — 전체 재계산으로 수행한다. */
    public void reapplyPotions(Player player, PlayerData data) {
        // This also resets attribute modifiers, not only potions.
        recalculate(player, data);
    }

    /** 포션만 보유 증강 + 시너지 패시브 기준으로 재적용한다 (속성은 건드리지 않음). */
    public void refreshManagedPotions(Player player, PlayerData data) {
        Map<PotionEffectType, Integer> potions = new HashMap<>();
        for (Map.Entry<String, Integer> entry : data.augmentStacks().entrySet()) {
            Augment aug = registry.get(entry.getKey());
            if (aug == null) {
                continue;
            }
            try {
                aug.contributePotions(potions, entry.getValue());
            } catch (Exception ex) {
                services.plugin().getLogger()
                        .warning("contributePotions 예외(" + aug.id() + "): " + ex.getMessage());
            }
        }
        if (config.synergyEnabled()) {
            // A throwaway accumulator discards synergy attribute contributions, so attributes stay
            // as they are.
            synergy.contributePassive(new StatAccumulator(), potions, data);
        }
        applyPotions(player, potions);
    }

    /** 이 매니저의 모디파이어와 관리 대상 포션 효과를 전부 제거한다. */
    public void clearManagedEffects(Player player) {
        for (Attribute attribute : MANAGED_ATTRS) {
            AttributeInstance inst = player.getAttribute(attribute);
            if (inst == null) {
                continue;
            }
            for (AttributeModifier mod : new ArrayList<>(inst.getModifiers())) {
                if (mod.getKey() != null && namespace.equals(mod.getKey().getNamespace())) {
                    inst.removeModifier(mod);
                }
            }
        }
        // Unlike applyPotions, this removes every managed potion type whatever its source.
        for (PotionEffectType type : MANAGED_POTIONS) {
            if (player.hasPotionEffect(type)) {
                player.removePotionEffect(type);
            }
        }
    }

    private NamespacedKey key(Attribute attribute, String suffix) {
        // Example: a key value "a.b" with suffix "flat" becomes "<namespace>:a_b_flat".
        String base = attribute.getKey().value().replace('.', '_');
        return new NamespacedKey(namespace, base + "_" + suffix);
    }

    private static double attrValue(Player player, Attribute attribute, double fallback) {
        AttributeInstance inst = player.getAttribute(attribute);
        return inst == null ? fallback : inst.getValue();
    }

    // === 발동 디스패처 =====================================================

    /** 플레이어가 일으킨 공격 — 교전 태그 후 onAttack + 시너지. */
    public void dispatchAttack(EntityDamageByEntityEvent event, Player attacker) {
        PlayerData data = dataManager.getIfLoaded(attacker.getUniqueId());
        if (data == null) {
            return;
        }
        // 교전 상태 태깅은 발동과 무관하게 항상 한다.
        services.cooldowns().setCooldown(attacker.getUniqueId(),
                "in_combat", COMBAT_TAG_MILLIS);
        // The combat tag is set before any hook runs, even if a hook throws.
        forEachOwned(data, (aug, stacks) -> aug.onAttack(event, attacker, stacks, services));
        if (config.synergyEnabled()) {
            synergy.onAttack(event, attacker, data);
        }
    }

    /** 교전 태그 지속시간(밀리초). */
    private static final long COMBAT_TAG_MILLIS = 6_000L;

    /** 플레이어가 적을 처치했을 때 (onKill + 시너지). */
    public void dispatchKill(EntityDeathEvent event, Player killer) {
        PlayerData data = dataManager.getIfLoaded(killer.getUniqueId());
        if (data == null) {
            return;
        }
        forEachOwned(data, (aug, stacks) -> aug.onKill(event, killer, stacks, services));
        if (config.synergyEnabled()) {
            synergy.onKill(event, killer, data);
        }
    }

    /** 플레이어가 플레이어를 죽였을 때 (onPlayerKill + 시너지). */
    public void dispatchPlayerKill(Player killer, Player victim) {
        PlayerData data = dataManager.getIfLoaded(killer.getUniqueId());
        if (data == null) {
            return;
        }
        forEachOwned(data, (aug, stacks) -> aug.onPlayerKill(killer, victim, stacks, services));
        if (config.synergyEnabled()) {
            synergy.onPlayerKill(killer, victim, data);
        }
    }

    /** 플레이어가 블록을 부쉈을 때 (onMine). */
    public void dispatchMine(BlockBreakEvent event, Player player) {
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null) {
            return;
        }
        forEachOwned(data, (aug, stacks) -> aug.onMine(event, player, stacks, services));
    }

    /** 플레이어가 데미지를 입었을 때 (시너지 우선 → onTakeDamage). */
    public void dispatchTakeDamage(EntityDamageEvent event, Player player) {
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null) {
            return;
        }
        // 피해를 입어도 교전 상태로 태깅한다.
        services.cooldowns().setCooldown(player.getUniqueId(),
                "in_combat", COMBAT_TAG_MILLIS);
        // A synergy that claims the damage skips every individual augment. The combat tag above is
        // still set.
        if (config.synergyEnabled() && synergy.onTakeDamage(event, player, data, services)) {
            return; // 시너지가 처리한 피해에는 개별 증강 발동 없음
        }
        forEachOwned(data, (aug, stacks) -> aug.onTakeDamage(event, player, stacks, services));
    }

    /** 틱 핸들러 — 보유 증강의 onTick을 호출한다. */
    public void dispatchTick(Player player) {
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null) {
            return;
        }
        forEachOwned(data, (aug, stacks) -> aug.onTick(player, data, stacks, services));
    }

    /** 보유 증강 iterate — 발동 중 예외가 디스패처 전체를 멈추지 않도록 증강별로 격리한다. */
    private void forEachOwned(PlayerData data, OwnedConsumer consumer) {
        // 스냅샷을 돌린다 — 발동 중 증강이 보유를 바꿀 수 있어도 순회가 깨지지 않게 한다.
        for (Map.Entry<String, Integer> entry : new ArrayList<>(data.augmentStacks().entrySet())) {
            // The loop runs over a copy, so hooks that add or remove augments do not break
            // iteration.
            Augment aug = registry.get(entry.getKey());
            if (aug == null) {
                continue; // 등록되지 않은 증강
            }
            try {
                consumer.accept(aug, entry.getValue());
            } catch (Exception ex) {
                services.plugin().getLogger()
                        .warning("증강 훅 예외(" + aug.id() + "): " + ex.getMessage());
            }
        }
    }

    /** 보유 증강 id 목록 (불변). */
    public List<String> ownedIds(PlayerData data) {
        // This is a copy, so later changes to the owned augments do not show in it.
        return Collections.unmodifiableList(new ArrayList<>(data.augmentStacks().keySet()));
    }

    /** 보유 증강 1개와 그 스택 수를 처리하는 소비자. */
    private interface OwnedConsumer {
        void accept(Augment augment, int stacks);
    }
}
