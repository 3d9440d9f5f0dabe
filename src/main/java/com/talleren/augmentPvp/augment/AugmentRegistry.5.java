package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import com.talleren.augmentPvp.util.TextUtil;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * comboState is static and keyed by player UUID, so combo counts persist across instances of this
 * registry.
 */
public final class AugmentRegistry {

    // 플레이어별 연격 상태: [0] = 현재 타수, [1] = 마지막 공격 시각(ms)
    private static final Map<UUID, long[]> comboState = new ConcurrentHashMap<>();

    private void registerCustomAugments() {
        add(AbstractAugment.builder("olaf")
                .name("울라프").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.GAMBLE)
                .icon(Material.DIAMOND_AXE)
                .description("<red>갑옷이 모두 사라지고 더 이상 착용할 수 없습니다.</red> 대신 <yellow>날카로움 IV 다이아몬드 도끼</yellow>, <red>흡혈 30%</red>, <aqua>이동속도 +10%</aqua>를 얻습니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.10))
                .onApply((p, d, ns, sv) -> {
                    // Armor is stripped on apply and again every tick, so re-equipped armor is
                    // removed. Lifesteal heals 30% of the event's base damage.
                    stripArmor(p);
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
                    // The 8-second window from a triggered revive is checked first, so every hit
                    // during it is cancelled, whether or not it would be lethal.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "undying_rage_active")) {
                        e.setCancelled(true);
                        e.setDamage(0);
                        return;
                    }
                    // Only a hit that would leave health at 0 or below triggers the revive.
                    // Non-lethal hits pass through unchanged.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    // Returns without cancelling while the 120-second cooldown runs, so the lethal
                    // hit lands.
                    if (!tryCheatDeath(p, "undying_rage", 120_000L, sv)) return;
                    e.setCancelled(true);
                    e.setDamage(0);
                    p.setHealth(1.0);
                    // 8,000 ms matches the 160-tick potions below at 20 ticks per second. The
                    // window and the 120-second cooldown are separate keys.
                    sv.cooldowns().setCooldown(p.getUniqueId(), "undying_rage_active", 8_000L);
                    // Amplifier 4 is Resistance V, which blocks all damage while it lasts.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 160, 4, false, false, true));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 160, 1, false, false, true));
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.TOTEM_OF_UNDYING, sv);
                })
                .build());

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
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    if (!tryCheatDeath(p, "faker", 100_000L, sv)) return;
                    // The event is cancelled without zeroing damage or setting health. The player
                    // keeps their pre-hit health and then blinks 8 blocks back.
                    e.setCancelled(true);
                    blinkBackwards(p, 8.0);
                    reviveWeakness(p);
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
                    if (target instanceof LivingEntity le && isBehind(p, le)) {
                        e.setDamage(e.getDamage() * 1.5);
                        EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 12);
                    }
                    // 1초간 투명(3초 재사용)
                    if (sv.cooldowns().tryUse(p.getUniqueId(), "jester_stealth", 3_000L)) {
                        // 20 ticks is 1 second of invisibility. Stealth is applied on any hit, not
                        // only hits from behind.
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
                    stripMeleeWeapons(p);
                    empowerBows(p);
                })
                .onAttack((e, p, s, sv) -> {
                    // Any hit whose damager is not a projectile is zeroed and cancelled before the
                    // bow bonuses apply.
                    if (!(e.getDamager() instanceof Projectile)) {
                        e.setDamage(0);
                        e.setCancelled(true);
                        p.sendActionBar(TextUtil.mm("<red>애쉬는 근접 공격을 할 수 없습니다 — 활로 공격하세요"));
                        return;
                    }
                    Entity target = e.getEntity();
                    if (target instanceof LivingEntity le) {
                        e.setDamage(e.getDamage() * 1.4);
                        le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                        // Rolls 5% per arrow hit. 60 ticks is 3 seconds, the same length as the
                        // Slowness II above.
                        if (MathUtil.chance(0.05)) stun(le, 60);
                    }
                })
                .onTick((p, d, s, sv) -> {
                    // Repeated every tick, so melee weapons picked up after the augment is applied
                    // are removed again.
                    stripMeleeWeapons(p);
                    empowerBows(p);
                })
                .build());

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
                    if (!p.isOnGround()) {
                        e.setDamage(e.getDamage() * 1.4);
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                        }
                    }
                })
                .onKill((e, p, s, sv) -> {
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
                    // Projectile hits return here, so they neither advance nor reset the combo or
                    // its timestamp.
                    if (e.getDamager() instanceof Projectile) return;
                    long now = System.currentTimeMillis();
                    long[] st = comboState.computeIfAbsent(p.getUniqueId(), k -> new long[2]);
                    // A gap of more than 3,000 ms restarts the count. Hits at 0, 1,000 and 2,500
                    // ms make the third hit proc. A hit at 4,000 ms after one at 0 counts as hit
                    // 1.
                    if (now - st[1] > 3_000L) st[0] = 0;
                    st[1] = now;
                    st[0]++;
                    int count = (int) st[0];
                    if (count >= 3) {
                        st[0] = 0;
                        // A flat +6 is added after the count resets to 0, so the next proc needs
                        // three more hits.
                        e.setDamage(e.getDamage() + 6.0);
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 14);
                        }
                        announceProc(p, "<red>연격 " + circles(3, 3) + " 발동! <yellow>추가 피해", Sound.ITEM_TRIDENT_HIT, sv);
                    } else {
                        p.sendActionBar(TextUtil.mm("<gold>연격 " + circles(count, 3)));
                        Entity target = e.getEntity();
                        if (target instanceof LivingEntity le) {
                            // The particle count grows with the combo: 2 particles on hit 1, 4 on
                            // hit 2.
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
                    // Spectators are skipped without rescheduling, so an expired taunt fires on
                    // the first tick out of spectator.
                    if (p.getGameMode() == GameMode.SPECTATOR) return;
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "taunt_next")) return;
                    sendTaunt(p);
                    debuffAura(p, 8.0, sv, new PotionEffect(PotionEffectType.WEAKNESS, 100, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0));
                    // The next taunt is rescheduled at randomInt(10, 20) seconds. For example, 14
                    // gives 14,000 ms.
                    sv.cooldowns().setCooldown(p.getUniqueId(), "taunt_next", MathUtil.randomInt(10, 20) * 1000L);
                })
                .build());

        add(AbstractAugment.builder("brittle_shield")
                .name("낡은 방패").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.SHIELD)
                .description("<aqua>내구도 100</aqua>짜리 방패를 지급합니다.")
                .onApply((p, d, ns, sv) -> giveOrDrop(p, lowDurabilityShield(100)))
                .build());

    }

}
