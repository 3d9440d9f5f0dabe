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
import org.bukkit.entity.Monster;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class AugmentRegistry {

    // ---------------- 기본 증강 ----------------

    private void registerDefaults() {
        add(AbstractAugment.builder("armadillo").name("아르마딜로").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.DEFENSE, AugmentTag.SURVIVOR).icon(Material.ARMADILLO_SCUTE)
                .description("최대 체력이 <aqua>20%</aqua> 증가하고 방어력을 얻습니다.")
                .stat((acc, s) -> {
                    // Scalar 0.20 is a +20% share of max health, while the armor values below are
                    // flat points.
                    acc.addScalar(Attribute.MAX_HEALTH, 0.20);
                    acc.addFlat(Attribute.ARMOR, 8.0);
                    acc.addFlat(Attribute.ARMOR_TOUGHNESS, 4.0);
                }).build());

        add(AbstractAugment.builder("beast").name("야수성").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.MOBILITY).icon(Material.WITHER_SKELETON_SKULL)
                .description("방어구 수치가 낮을수록 공격력과 이동속도가 크게 증가합니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.05))
                .onAttack((e, p, s, sv) -> {
                    // Armor 0 gives missing 1.0 and a 1.6x multiplier, armor 10 gives 0.5 and
                    // 1.3x, and armor 20 or more is clamped to 0 and leaves damage at 1.0x.
                    double armor = attr(p, Attribute.ARMOR, 0);
                    double missing = MathUtil.clamp((20.0 - armor) / 20.0, 0, 1);
                    double mult = 1.0 + missing * 0.6;
                    e.setDamage(e.getDamage() * mult);
                }).build());

        add(AbstractAugment.builder("glass_cannon").name("유리 대포").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.GAMBLE).icon(Material.GLASS)
                .description("최대 체력이 <red>30%</red> 감소하지만, 공격이 <yellow>확정적으로 2칸(4)</yellow>의 추가 피해를 줍니다.")
                .stat((acc, s) -> acc.addScalar(Attribute.MAX_HEALTH, -0.30))
                .onAttack((e, p, s, sv) -> e.setDamage(e.getDamage() + 4.0)).build());

        add(AbstractAugment.builder("lightning_pact").name("번개의 계약").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.LIGHTNING, AugmentTag.GLADIATOR).icon(Material.LIGHTNING_ROD)
                .description("공격 시 <yellow>18%</yellow> 확률로 대상에게 번개를 내립니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity target)) return;
                    if (!MathUtil.chance(0.18)) return;
                    // The 18% roll comes first, so a failed roll never reaches the 1.5 s cooldown
                    // check.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "lightning_pact", 1500L)) return;
                    // strikeLightningEffect is visual only. The real damage is the separate 6.0
                    // hit below, credited to the player.
                    target.getWorld().strikeLightningEffect(target.getLocation());
                    target.damage(6.0, p);
                }).build());

        add(AbstractAugment.builder("undying").name("불사의 의지").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.SURVIVOR, AugmentTag.DEFENSE).icon(Material.TOTEM_OF_UNDYING)
                .description("치명적인 피해를 받으면 체력 1로 생존합니다. <gray>(쿨타임 90초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // getFinalDamage is the amount after armor and other reductions, so this only
                    // goes on when the hit would actually bring health to 0 or below.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;
                    // The cooldown is checked before the event is cancelled, so a lethal hit
                    // during the 90 s cooldown goes through as normal.
                    if (!tryCheatDeath(p, "undying", 90_000L, sv)) return;
                    // The whole hit is cancelled and health set to 1, rather than just lowering
                    // the damage, so the amount of the blow does not matter.
                    e.setCancelled(true);
                    p.setHealth(1.0);
                    // Regeneration II for 5 s and absorption II for 10 s, given after health is
                    // set to 1.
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
                    // Slowness amplifier 2 is level III, for 80 ticks (4 s), in a radius of 6.
                    debuffAura(p, 6.0, sv, new PotionEffect(PotionEffectType.SLOWNESS, 80, 2));
                }).build());

        add(AbstractAugment.builder("gold_rush").name("황금 러시").rarity(AugmentRarity.PRISM)
                .icon(Material.GOLD_BLOCK)
                .description("선택하면 <gold>골드</gold> 등급의 <yellow>무작위 증강 2개</yellow>를 대신 지급받습니다.")
                .build());

        add(AbstractAugment.builder("sky_banish").name("하늘로 추방").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.TRICKSTER, AugmentTag.ENDER).icon(Material.FIREWORK_ROCKET)
                .description("<light_purple>추방의 별</light_purple>을 지급합니다. 별을 든 채 <red>상대</red>를 <yellow>우클릭</yellow>하면 상대에게 <aqua>물양동이</aqua>를 주고 <white>하늘(Y255)</white>로 날려버립니다. <gray>(1회용)</gray>")
                .onApply((p, d, ns, sv) -> giveBanishStar(p, sv))
                .build());

        add(AbstractAugment.builder("blood_absorb").name("피의 흡수").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR, AugmentTag.SURVIVOR).icon(Material.REDSTONE)
                .description("몹을 처치하면 체력을 <red>2</red> 회복합니다.")
                .onKill((e, p, s, sv) -> heal(p, 2.0)).build());

        // getDamage is the hit before the victim's armor, so the 25% is taken from the raw damage.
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
                    // Nausea lasts 80 ticks (4 s), twice as long as the weakness and slowness
                    // above.
                    if (MathUtil.chance(0.25)) le.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 80, 0));
                }).build());

        add(AbstractAugment.builder("brand_shot").name("낙인 사격").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MARKSMAN, AugmentTag.TRICKSTER).icon(Material.SPECTRAL_ARROW)
                .description("<aqua>투사체</aqua> 명중 시 대상을 <gray>발광·감속·중독</gray>시키고 피해가 <yellow>+20%</yellow> 증가합니다.")
                .onAttack((e, p, s, sv) -> {
                    // Only projectile hits count. The damager here is the projectile itself.
                    if (!(e.getDamager() instanceof Projectile)) return;
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The +20% is applied before effects are added. Glowing lasts 5 s, slowness II
                    // 3 s, poison 3 s.
                    e.setDamage(e.getDamage() * 1.2);
                    le.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                    le.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 60, 0));
                }).build());

        add(AbstractAugment.builder("swift_feet").name("신속한 발").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY).icon(Material.FEATHER).stackable(3)
                .description("이동속도가 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.10 * s)).build());

        add(AbstractAugment.builder("fall_adapt").name("낙하 적응").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.SURVIVOR).icon(Material.PHANTOM_MEMBRANE)
                .description("낙하 피해가 <aqua>70%</aqua> 감소합니다.")
                .onDamage((e, p, s, sv) -> {
                    // A 0.30 multiplier means a 70% cut, so 10 fall damage becomes 3.
                    if (e.getCause() == EntityDamageEvent.DamageCause.FALL) e.setDamage(e.getDamage() * 0.30);
                }).build());

        add(AbstractAugment.builder("toughness").name("강인함").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.SURVIVOR).icon(Material.APPLE).stackable(5)
                .description("최대 체력이 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.MAX_HEALTH, 2.0 * s)).build());

        add(AbstractAugment.builder("sharpness").name("날카로움").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GLADIATOR).icon(Material.IRON_SWORD).stackable(5)
                .description("근접 공격력이 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ATTACK_DAMAGE, 1.0 * s)).build());

        add(AbstractAugment.builder("tough_skin").name("단단한 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE).icon(Material.LEATHER_CHESTPLATE).stackable(3)
                .description("받는 피해가 중첩당 <aqua>5%</aqua> 감소합니다. <gray>(중첩 가능)</gray>")
                .onDamage((e, p, s, sv) -> e.setDamage(e.getDamage() * (1.0 - 0.05 * s))).build());

        add(AbstractAugment.builder("bloodletting").name("방혈").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.VAMPIRE).icon(Material.GHAST_TEAR)
                .description("가한 피해의 <red>12%</red>만큼 체력을 흡수합니다.")
                .onAttack((e, p, s, sv) -> lifesteal(p, e.getDamage() * 0.12, sv)).build());

        add(AbstractAugment.builder("sapping_strike").name("무력화 타격").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.GLADIATOR).icon(Material.COBWEB)
                .description("공격 시 <yellow>25%</yellow> 확률로 대상의 <gray>공격 속도</gray>를 떨어뜨립니다. <gray>(채굴 피로)</gray>")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // Mining fatigue amplifier 1 is level II, for 3 s.
                    if (MathUtil.chance(0.25)) le.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 60, 1));
                }).build());

        add(AbstractAugment.builder("soul_harvest").name("영혼 수확").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GLADIATOR, AugmentTag.ENDER).icon(Material.SOUL_LANTERN)
                .description("처치 시 <yellow>40%</yellow> 확률로 추가 경험치와 체력을 얻습니다.")
                .onKill((e, p, s, sv) -> {
                    if (!MathUtil.chance(0.4)) return;
                    // A mob kill doubles that mob's dropped experience. Player kills go through
                    // onPlayerKill below, which drops a flat 4.
                    e.setDroppedExp(e.getDroppedExp() * 2);
                    heal(p, 1.5);
                })
                .onPlayerKill((p, v, s, sv) -> {
                    // This roll is separate from the mob-kill roll, each 40% per kill.
                    if (!MathUtil.chance(0.4)) return;
                    dropExp(v.getLocation(), 4);
                    heal(p, 1.5);
                }).build());

        add(AbstractAugment.builder("ender_step").name("엔더 이동").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ENDER, AugmentTag.MOBILITY).icon(Material.ENDER_PEARL)
                .description("낙하 피해에 면역이며, 공격 시 <yellow>15%</yellow> 확률로 대상 뒤로 순간이동합니다.")
                .onDamage((e, p, s, sv) -> {
                    // Cancelling makes fall damage zero, not just reduced.
                    if (e.getCause() == EntityDamageEvent.DamageCause.FALL) e.setCancelled(true);
                })
                .onAttack((e, p, s, sv) -> {
                    // The chance is rolled before the target type is checked, so the roll happens
                    // on every attack.
                    if (!MathUtil.chance(0.15)) return;
                    if (!(e.getEntity() instanceof LivingEntity target)) return;
                    // getDirection is the way the target faces, so multiplying it by -1.2 puts the
                    // point 1.2 blocks behind the target.
                    Location behind = target.getLocation().clone().add(
                            target.getLocation().getDirection().multiply(-1.2));
                    // The player keeps their own pitch and takes the target's yaw, so after the
                    // teleport they face the same way as the target, toward its back.
                    behind.setPitch(p.getLocation().getPitch());
                    behind.setYaw(target.getLocation().getYaw());
                    p.teleport(behind);
                    EntityUtil.particleAt(behind, Particle.PORTAL, 20);
                }).build());

        add(AbstractAugment.builder("thorns_aura").name("가시 오라").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE).icon(Material.CACTUS)
                .description("근접 피해를 받으면 공격자에게 <red>30%</red>를 반사합니다.")
                .onDamage((e, p, s, sv) -> reflectMelee(e, p, e.getFinalDamage() * 0.3, sv)).build());

        add(AbstractAugment.builder("vampiric_strike").name("흡혈 강타").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.GLADIATOR).icon(Material.GHAST_TEAR)
                .description("가한 피해의 <red>15%</red>만큼 체력을 흡수합니다.")
                .onAttack((e, p, s, sv) -> heal(p, e.getDamage() * 0.15)).build());

        add(AbstractAugment.builder("frost_bite").name("서리 물기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.NATURE, AugmentTag.GAMBLE).icon(Material.PACKED_ICE)
                .description("공격 시 <yellow>30%</yellow> 확률로 대상을 얼려 감속시킵니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // Slowness II for 3 s, given on a 30% roll per hit.
                    if (MathUtil.chance(0.3)) le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                }).build());

        add(AbstractAugment.builder("flame_brand").name("화염 낙인").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.FIRE, AugmentTag.GLADIATOR).icon(Material.FLINT_AND_STEEL)
                .description("공격 시 대상을 <gold>3초</gold> 동안 불태웁니다.")
                .onAttack((e, p, s, sv) -> {
                    // 60 fire ticks is 3 s. Each hit sets the burn back to 60 instead of adding to
                    // it.
                    if (e.getEntity() instanceof LivingEntity le) le.setFireTicks(60);
                }).build());

        add(AbstractAugment.builder("second_wind").name("재기").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR).icon(Material.GOLDEN_APPLE)
                .description("체력이 30% 이하로 떨어지면 재생 효과를 얻습니다. <gray>(쿨타임 30초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    double after = p.getHealth() - e.getFinalDamage();
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    // after > 0 leaves lethal hits out. The cooldown is checked last, so it is
                    // only spent once health is at or below 30% of max (6 of 20).
                    if (after > 0 && after <= max * 0.3 && sv.cooldowns().tryUse(p.getUniqueId(), "second_wind", 30_000L)) {
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 120, 1));
                    }
                }).build());

        add(AbstractAugment.builder("quick_reflex").name("순간 반사").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.MOBILITY, AugmentTag.DEFENSE).icon(Material.RABBIT_FOOT)
                .description("<yellow>15%</yellow> 확률로 피해를 완전히 회피합니다.")
                .onDamage((e, p, s, sv) -> {
                    // Cancelling avoids the whole hit whatever its cause or size.
                    if (MathUtil.chance(0.15)) {
                        e.setCancelled(true);
                        EntityUtil.particle(p, Particle.CLOUD, 10);
                    }
                }).build());

        add(AbstractAugment.builder("mob_slayer").name("몹 학살자").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.HUNTER, AugmentTag.GLADIATOR).icon(Material.DIAMOND_SWORD)
                .description("적대적 몹에게 <yellow>25%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    // Only Monster targets get the 25% bonus. Players and passive mobs do not.
                    if (e.getEntity() instanceof Monster) e.setDamage(e.getDamage() * 1.25);
                }).build());

        add(AbstractAugment.builder("diamond_loadout").name("다이아몬드 완전무장").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.DEFENSE, AugmentTag.GLADIATOR).icon(Material.DIAMOND_CHESTPLATE)
                .description("<aqua>다이아몬드 갑옷 풀세트</aqua>와 <yellow>다이아몬드 검</yellow>을 즉시 지급합니다.")
                .onApply((p, d, ns, sv) -> giveDiamondLoadout(p)).build());

        add(AbstractAugment.builder("iron_skin").name("무쇠 피부").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.DEFENSE).icon(Material.IRON_INGOT).stackable(4)
                .description("방어력이 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addFlat(Attribute.ARMOR, 2.0 * s)).build());

        add(AbstractAugment.builder("vitality").name("활력").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.SURVIVOR, AugmentTag.NATURE).icon(Material.GLISTERING_MELON_SLICE)
                .description("배부를 때 서서히 체력이 회복됩니다.")
                .onTick((p, d, s, sv) -> {
                    // Heals 0.5 on every onTick call while food is 18 or more, so the rate depends
                    // on how often ticks run.
                    if (p.getFoodLevel() >= 18) heal(p, 0.5);
                }).build());

        add(AbstractAugment.builder("leech_fang").name("거머리 송곳니").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.VAMPIRE, AugmentTag.ASSASSIN).icon(Material.SPIDER_EYE)
                .description("체력이 <red>50% 이하</red>인 대상을 공격하면 체력 <green>2</green>를 회복합니다.")
                .onAttack((e, p, s, sv) -> {
                    // maxHealthOf is used for the 50% threshold, and the heal goes through
                    // lifesteal.
                    if (e.getEntity() instanceof LivingEntity le && le.getHealth() <= maxHealthOf(le) * 0.5) {
                        lifesteal(p, 2.0, sv);
                    }
                }).build());

        add(AbstractAugment.builder("caltrops").name("마름쇠").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.DEFENSE).icon(Material.TRIPWIRE_HOOK)
                .description("근접 피해를 받으면 <yellow>35%</yellow> 확률로 공격자를 <gray>감속</gray>시킵니다.")
                .onDamage((e, p, s, sv) -> {
                    // Only damage from an entity counts. Falls, fire and other causes have no
                    // attacker.
                    if (!(e instanceof EntityDamageByEntityEvent byEntity)) return;
                    // Projectile hits are skipped, so only melee attackers are slowed.
                    if (byEntity.getDamager() instanceof Projectile) return;
                    Entity damager = byEntity.getDamager();
                    // attacker != p skips the player hurting themselves.
                    if (damager instanceof LivingEntity attacker && attacker != p && MathUtil.chance(0.35)) {
                        attacker.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                    }
                }).build());

        add(AbstractAugment.builder("sugar_rush").name("설탕 러시").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.MOBILITY).icon(Material.SUGAR).stackable(3)
                .description("이동속도가 소폭 증가합니다. <gray>(중첩 가능)</gray>")
                .stat((acc, s) -> acc.addScalar(Attribute.MOVEMENT_SPEED, 0.04 * s)).build());

        add(AbstractAugment.builder("berserker_edge").name("광란의 칼날").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.GLADIATOR).icon(Material.NETHERITE_SWORD)
                .description("근접 명중 시 <yellow>광란</yellow>이 쌓여 잠시 공격 속도가 크게 오릅니다. <gray>(최대 3중첩, 전투가 멈추면 사라짐)</gray>")
                .onAttack((e, p, s, sv) -> {
                    // This is direct melee only. When the hit comes from a projectile, the damager
                    // is the projectile, not the player.
                    if (e.getDamager() != p) return;
                    PotionEffect cur = p.getPotionEffect(PotionEffectType.HASTE);
                    // 현재 단계에서 한 단계씩 올리며 최대 3단계(증폭 2)까지
                    int amp = cur != null ? Math.min(cur.getAmplifier() + 1, 2) : 0;
                    // The effect lasts 70 ticks (3.5 s) and each hit renews it. The arguments mean
                    // ambient, no particles, icon shown.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 70, amp, true, false, true));
                }).build());

        add(AbstractAugment.builder("smoke_veil").name("연막").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.TRICKSTER, AugmentTag.MOBILITY).icon(Material.INK_SAC)
                .description("피해를 받으면 <yellow>18%</yellow> 확률로 잠시 <gray>투명</gray>해지고 신속을 얻습니다. <gray>(쿨타임 12초)</gray>")
                .onDamage((e, p, s, sv) -> {
                    if (!MathUtil.chance(0.18)) return;
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "smoke_veil", 12_000L)) return;
                    // Invisibility and speed II both last 40 ticks (2 s). The 12 s cooldown is
                    // only spent after the 18% roll passes.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
                    EntityUtil.particle(p, Particle.SMOKE, 20);
                }).build());

        add(AbstractAugment.builder("keen_eye").name("예리한 눈").rarity(AugmentRarity.SILVER)
                .tags(AugmentTag.HUNTER).icon(Material.SPYGLASS)
                .description("체력이 절반 이하인 대상에게 <yellow>30%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // If the target has no max-health attribute, current health is used, so health
                    // <= health * 0.5 is false for any positive health and no bonus applies.
                    double max = le.getAttribute(Attribute.MAX_HEALTH) != null
                            ? le.getAttribute(Attribute.MAX_HEALTH).getValue() : le.getHealth();
                    // At or below half of max health, damage is multiplied by 1.3.
                    if (le.getHealth() <= max * 0.5) e.setDamage(e.getDamage() * 1.3);
                }).build());

        add(AbstractAugment.builder("regeneration_core").name("재생의 핵").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.SURVIVOR, AugmentTag.NATURE).icon(Material.TOTEM_OF_UNDYING)
                .description("전투 중이 아닐 때 체력이 빠르게 회복됩니다.")
                .onTick((p, d, s, sv) -> {
                    // The "in_combat" cooldown key is used as a combat flag. While it is active,
                    // no healing happens.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "in_combat")) return;
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    if (p.getHealth() < max) {
                        heal(p, 1.0);
                        EntityUtil.particle(p, Particle.HEART, 1);
                    }
                }).build());

        registerPvpAugments();
        registerArenaAugments();
        registerCustomAugments();
        registerTodoAugments();
        registerRandomBoxes();
    }

}
