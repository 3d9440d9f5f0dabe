package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Holds the augment definitions. Each one is built from an id, display data and event hooks, and
 * is registered through add. Durations passed to PotionEffect are in ticks (20 per second), and
 * cooldown lengths passed to tryUse are in milliseconds.
 */
public final class AugmentRegistry {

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
                    double max = attr(p, Attribute.MAX_HEALTH, 20);
                    // Clamped to 0..1, so health above max gives no bonus and no penalty.
                    double missing = MathUtil.clamp((max - p.getHealth()) / max, 0, 1);
                    e.setDamage(e.getDamage() * (1.0 + missing * 0.6));
                    // Healing uses the damage after the boost above has been applied. Example: 20
                    // max health and 5 current gives missing 0.75 and a ×1.45 multiplier, so 8
                    // damage becomes 11.6 and heals 2.32.
                    heal(p, e.getDamage() * 0.20);
                }).build());

        add(AbstractAugment.builder("giant_slayer").name("거인 학살자").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.HUNTER, AugmentTag.GLADIATOR)
                .icon(Material.IRON_SWORD)
                .description("대상의 <aqua>최대 체력</aqua>이 높을수록 추가 피해를 줍니다. <gray>(최대 +50%)</gray>")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    double max = maxHealthOf(le);
                    // Only targets above 20 max health get a bonus. Example: 40 max gives
                    // (40-20)*0.02 = +40%. The +50% cap is reached at 45 max and above.
                    double bonus = MathUtil.clamp((max - 20) * 0.02, 0, 0.5); // 체력1당 2%, 최대 +50%
                    if (bonus > 0) e.setDamage(e.getDamage() * (1.0 + bonus));
                }).build());

        add(AbstractAugment.builder("first_strike").name("선제 공격").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.HUNTER)
                .icon(Material.ARROW)
                .description("체력이 가득 찬 대상에게 <yellow>50%</yellow> 추가 피해를 주고 <aqua>신속</aqua>을 얻습니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // 95% of max counts as full, so a 20 max health target qualifies at 19 or
                    // more.
                    if (le.getHealth() >= maxHealthOf(le) * 0.95) {
                        e.setDamage(e.getDamage() * 1.5);
                        p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 1));
                        EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 12);
                    }
                }).build());

        add(AbstractAugment.builder("titan_hide").name("거인의 가죽").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR)
                .icon(Material.NETHERITE_CHESTPLATE)
                .description("<gold>거인</gold>이 되어 몸집이 <aqua>+30%</aqua> 커지고, 최대 체력 <aqua>+20%</aqua>·넉백 저항을 얻으며, 큰 피해를 받으면 잠시 <gray>저항</gray>을 얻습니다.")
                .stat((acc, s) -> {
                    acc.addScalar(Attribute.SCALE, 0.30);
                    acc.addScalar(Attribute.MAX_HEALTH, 0.20);
                    acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.50);
                })
                .onDamage((e, p, s, sv) -> {
                    // The damage threshold is tested before tryUse, and && short-circuits, so hits
                    // under 6 final damage never consume the 8 s cooldown.
                    if (e.getFinalDamage() >= 6 && sv.cooldowns().tryUse(p.getUniqueId(), "titan_hide", 8000)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 60, 1));
                    }
                }).build());

        add(AbstractAugment.builder("dwarf_form").name("소인화").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.ASSASSIN)
                .icon(Material.RABBIT_FOOT)
                .description("<gold>소인</gold>이 되어 몸집이 <aqua>-35%</aqua> 작아져 맞히기 어렵고 이동 속도가 <aqua>+12%</aqua> 빨라집니다. <gray>(공격 리치는 짧아짐)</gray>")
                .stat((acc, s) -> {
                    acc.addScalar(Attribute.SCALE, -0.35);
                    acc.addScalar(Attribute.MOVEMENT_SPEED, 0.12);
                }).build());

        add(AbstractAugment.builder("storm_arrows").name("폭풍 화살").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.MARKSMAN, AugmentTag.LIGHTNING)
                .icon(Material.SPECTRAL_ARROW)
                .description("<aqua>투사체</aqua> 명중 시 대상에게 번개를 내려 주변 <aqua>4칸</aqua> 적에게 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The cooldown is checked last, so melee hits and non-living targets never
                    // consume the 1.2 s window.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "storm_arrows", 1200)) return;
                    le.getWorld().strikeLightningEffect(le.getLocation());
                    aoeDamage(p, le.getLocation(), 4.0, 5.0, sv, le);
                }).build());

        add(AbstractAugment.builder("guardian_angel").name("수호천사").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.SURVIVOR, AugmentTag.ENDER)
                .icon(Material.TOTEM_OF_UNDYING)
                .description("치명적인 피해를 받으면 체력 절반으로 부활하고 주변 적을 밀쳐냅니다. <gray>(쿨타임 150초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Checks the lethal case before touching the cooldown, so tryCheatDeath is
                    // only consulted on a killing blow. Cancelling the event means the fatal
                    // damage is never applied. Health is then set directly: with 20 max health,
                    // the player is left at 10.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    if (!tryCheatDeath(p, "guardian_angel", 150_000, sv)) return;
                    e.setCancelled(true);
                    double max = attr(p, Attribute.MAX_HEALTH, 20);
                    // For any positive max this is half of max; min only bounds the value by max.
                    p.setHealth(Math.min(max, max * 0.5));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 2));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                    reviveWeakness(p);
                    for (Entity near : p.getNearbyEntities(4, 4, 4)) {
                        if (!(near instanceof LivingEntity le) || near == p) continue;
                        Vector dir = le.getLocation().toVector().subtract(p.getLocation().toVector());
                        // Guards against the player and the target sharing a position, where
                        // normalizing a zero-length vector would divide by zero. In that case the
                        // fallback pushes the target along +Z.
                        if (dir.lengthSquared() < 0.01) dir = new Vector(0, 0, 1);
                        // setY overwrites the vertical part after scaling. If dir had a vertical
                        // component, the horizontal push ends up somewhat below 1.2.
                        le.setVelocity(dir.normalize().multiply(1.2).setY(0.4));
                    }
                    fx(p, Sound.ITEM_TOTEM_USE, Particle.TOTEM_OF_UNDYING, sv);
                }).build());

        add(AbstractAugment.builder("frozen_domain").name("서리 결계").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.NATURE, AugmentTag.DEFENSE)
                .icon(Material.BLUE_ICE)
                .description("주변 <aqua>4칸</aqua> 이내의 적을 지속적으로 <gray>감속</gray>시킵니다.")
                .onTick((p, d, s, sv) -> debuffAura(p, 4.0, sv, new PotionEffect(PotionEffectType.SLOWNESS, 40, 1, true, false, false)))
                .build());

        add(AbstractAugment.builder("blood_frenzy").name("피의 광란").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ASSASSIN)
                .icon(Material.RED_DYE)
                .description("<red>적/플레이어</red>를 처치하면 <gold>10초</gold> 동안 <yellow>힘 II</yellow>·<aqua>신속 II</aqua>를 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    // Kills routed through onKill are filtered by isCombatKill. Player kills come
                    // through onPlayerKill and get the same buffs unconditionally. Amplifier 1 for
                    // 200 ticks is level II for 10 s.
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
                    LivingEntity target = nearestEnemy(p, 8.0, sv);
                    if (target == null) return;
                    // The target is looked up before the cooldown is touched. With no enemy within
                    // 8 blocks, the 4 s cooldown stays ready and fires as soon as one appears.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "static_field", 4000)) return;
                    target.getWorld().strikeLightningEffect(target.getLocation());
                    target.damage(6.0, p);
                }).build());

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
                    if (e.getDamager() instanceof Projectile) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The 100 ms cooldown limits how often the splash can fire. Splash damage is
                    // 40% of the hit as it stands when this handler runs: 10 damage splashes 4.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "cleave", 100)) return;
                    aoeDamage(p, le.getLocation(), 3.0, e.getDamage() * 0.4, sv, le);
                }).build());

        add(AbstractAugment.builder("adrenaline_rush").name("아드레날린").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.GLADIATOR)
                .icon(Material.SUGAR)
                .description("피해를 받으면 잠시 <aqua>신속</aqua>과 <yellow>힘</yellow>을 얻습니다.")
                .onDamage((e, p, s, sv) -> {
                    // The key "adrenaline" differs from the augment id "adrenaline_rush". Every
                    // damage event, of any cause, can trigger this once per 4 s.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "adrenaline", 4000)) return;
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 60, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 60, 0));
                }).build());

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
                    if (!(e instanceof EntityDamageByEntityEvent byEntity)) return;
                    if (byEntity.getDamager() instanceof Projectile) return;
                    if (!(byEntity.getDamager() instanceof LivingEntity attacker) || attacker == p) return;
                    if (!MathUtil.chance(0.25)) return;
                    // The cooldown key is "reflect_guard", not the augment id. Anything else that
                    // uses the same key under this player's UUID shares the 200 ms window. It is
                    // consumed only after the 25% roll succeeds.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "reflect_guard", 200)) return;
                    e.setCancelled(true);
                    attacker.damage(6.0, p);
                    EntityUtil.particle(p, Particle.CRIT, 10);
                }).build());

        add(AbstractAugment.builder("spell_ward").name("마법 방벽").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.ALCHEMIST)
                .icon(Material.ENCHANTING_TABLE)
                .description("화염·폭발·마법 등 <aqua>비물리</aqua> 피해를 <yellow>40%</yellow> 감소시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    DamageCause c = e.getCause();
                    // Only these four causes count as physical. Every other cause, such as fire,
                    // explosion, magic or poison, is cut to 60%: 10 becomes 6.
                    boolean physical = c == DamageCause.ENTITY_ATTACK || c == DamageCause.ENTITY_SWEEP_ATTACK
                            || c == DamageCause.PROJECTILE || c == DamageCause.FALL;
                    if (!physical) e.setDamage(e.getDamage() * 0.6);
                }).build());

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
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // There is no cooldown here, so every projectile hit on a living target
                    // triggers the splash.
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
                    // The 5 s cooldown is consumed by the first attack after it expires, whatever
                    // the target is.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "opportunist", 5000)) return;
                    e.setDamage(e.getDamage() * 1.6);
                    if (e.getEntity() instanceof LivingEntity le) EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                    announceProc(p, "<gold>⚔ 강화 공격 발동! <yellow>피해 +60%", Sound.ITEM_TRIDENT_HIT, sv);
                }).build());

        add(AbstractAugment.builder("frost_armor").name("서리 갑옷").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.NATURE)
                .icon(Material.PACKED_ICE)
                .description("근접 피해를 받으면 공격자를 <gray>감속</gray>시킵니다.")
                .onDamage((e, p, s, sv) -> {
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
                    // The order of the && chain matters: the 30% roll happens first, so the 500 ms
                    // cooldown is spent only on a successful roll. The bonus is a flat +4, not a
                    // multiplier.
                    if (e.getEntity() instanceof LivingEntity le && MathUtil.chance(0.30)
                            && sv.cooldowns().tryUse(p.getUniqueId(), "electrocute", 500)) {
                        le.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, le.getLocation().add(0, 1, 0), 8);
                        e.setDamage(e.getDamage() + 4.0);
                    }
                }).build());

        add(AbstractAugment.builder("guardians_orb").name("수호의 구슬").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR)
                .icon(Material.HEART_OF_THE_SEA)
                .description("<gold>18초</gold>마다 <yellow>흡수</yellow> 보호막을 재생성합니다.")
                .onTick((p, d, s, sv) -> {
                    if (sv.cooldowns().tryUse(p.getUniqueId(), "guardians_orb", 18000)) {
                        // The Absorption lasts 400 ticks (20 s), longer than the 18 s cooldown, so
                        // the shield is refreshed before it would run out.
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
                    if (MathUtil.chance(0.15)) {
                        e.setDamage(e.getDamage() * 1.5);
                        if (e.getEntity() instanceof LivingEntity le) EntityUtil.particleAt(le.getLocation().add(0, 1, 0), Particle.CRIT, 10);
                    }
                }).build());

        add(AbstractAugment.builder("hardened").name("강화 골격").rarity(AugmentRarity.SILVER).stackable(3)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.NETHERITE_SCRAP)
                .description("방어구 강도가 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ARMOR_TOUGHNESS, 2.0 * s))
                .build());

        add(AbstractAugment.builder("acrobat").name("곡예사").rarity(AugmentRarity.SILVER).stackable(2)
                .tags(AugmentTag.DEFENSE, AugmentTag.MOBILITY)
                .icon(Material.LEAD)
                .description("넉백 저항이 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.KNOCKBACK_RESISTANCE, 0.20 * s))
                .build());

        add(AbstractAugment.builder("bloodhound").name("추적자").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.HUNTER)
                .icon(Material.BONE)
                .description("공격한 대상을 <gray>발광</gray> 상태로 만들어 추적할 수 있습니다.")
                .onAttack((e, p, s, sv) -> {
                    if (e.getEntity() instanceof LivingEntity le)
                        le.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
                }).build());

        add(AbstractAugment.builder("counterstrike").name("맞받아치기").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE)
                .icon(Material.STONE_AXE)
                .description("근접 피해를 받으면 공격자에게 <red>15%</red>를 되돌려줍니다.")
                .onDamage((e, p, s, sv) -> reflectMelee(e, p, e.getFinalDamage() * 0.15, sv))
                .build());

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
                    // Keeps food at its maximum of 20 and saturation at 5 or above, topping them
                    // up on each tick callback.
                    if (p.getFoodLevel() < 20) p.setFoodLevel(20);
                    if (p.getSaturation() < 5) p.setSaturation(5);
                }).build());

        add(AbstractAugment.builder("flint_skin").name("부싯돌 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.FIRE, AugmentTag.DEFENSE)
                .icon(Material.FLINT)
                .description("화염·용암 피해를 <aqua>50%</aqua> 감소시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    DamageCause c = e.getCause();
                    if (c == DamageCause.FIRE || c == DamageCause.FIRE_TICK || c == DamageCause.LAVA || c == DamageCause.HOT_FLOOR)
                        e.setDamage(e.getDamage() * 0.5);
                }).build());

        add(AbstractAugment.builder("charged").name("충전").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.LIGHTNING, AugmentTag.MARKSMAN)
                .icon(Material.AMETHYST_SHARD)
                .description("공격 시 <yellow>20%</yellow> 확률로 <red>2</red>의 추가 전기 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    if (MathUtil.chance(0.20)) {
                        e.setDamage(e.getDamage() + 2.0);
                        if (e.getEntity() instanceof LivingEntity le)
                            le.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, le.getLocation().add(0, 1, 0), 5);
                    }
                }).build());

        add(AbstractAugment.builder("evasion").name("회피").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MOBILITY, AugmentTag.DEFENSE)
                .icon(Material.RABBIT_HIDE)
                .description("<yellow>8%</yellow> 확률로 피해를 완전히 회피합니다.")
                .onDamage((e, p, s, sv) -> {
                    // Cancels the whole event, so the hit deals no damage and no other part of it
                    // is applied.
                    if (MathUtil.chance(0.08)) { e.setCancelled(true); EntityUtil.particle(p, Particle.CLOUD, 6); }
                }).build());

        add(AbstractAugment.builder("rejuvenate").name("생기 회복").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.NATURE, AugmentTag.GLADIATOR)
                .icon(Material.KELP)
                .description("적을 처치하면 잠시 <green>재생</green> 효과를 얻습니다.")
                .onKill((e, p, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 80, 0)))
                .onPlayerKill((p, v, s, sv) -> p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 80, 0)))
                .build());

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
                    if (!MathUtil.chance(0.15)) return;
                    // The cooldown is consumed before the landing spot is checked. A blocked
                    // destination still starts the 6 s wait, and no teleport happens.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "blink_step", 6000)) return;
                    // The offset follows the full look direction, including pitch, and is then
                    // given a fixed 0.3 lift. The result is 3 blocks behind the player, scaled
                    // down when looking steeply up or down.
                    Vector back = p.getLocation().getDirection().multiply(-3).setY(0.3);
                    Location dest = p.getLocation().add(back);
                    // Both the feet block and the head block must be passable so the player does
                    // not land inside a wall.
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
                    if (e.getDamager() instanceof Projectile) return;
                    if (e.getEntity() instanceof LivingEntity le && MathUtil.chance(0.25))
                        le.setFireTicks(40);
                }).build());

    }

}
