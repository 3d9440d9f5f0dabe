package com.talleren.augmentPvp.augment;
import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** 증강 정의 등록. */
public final class AugmentRegistry {

    // ================= 무작위 지급 =================

    private void registerRandomBoxes() {
        // The box's own rarity is one tier below the tier it grants: GOLD for a prism augment.
        add(AbstractAugment.builder("random_prism").name("무작위 프리즘")
                .rarity(AugmentRarity.GOLD).icon(Material.ENDER_CHEST)
                .description("선택하면 <light_purple>프리즘</light_purple> 등급의 <yellow>무작위 증강</yellow> 하나를 대신 지급받습니다.")
                .build());
        // SILVER rarity here, for a gold augment.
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
                    // onKill is not limited to players, so non-player kills are ignored here.
                    // Player kills reported through onPlayerKill give the same reward.
                    if (!(e.getEntity() instanceof Player)) return;
                    duelistReward(p, sv);
                })
                .onPlayerKill((p, v, s, sv) -> duelistReward(p, sv))
                .build());

        // 프리즘 — 처형인 (체력 25% 이하 플레이어에게 추가 피해)
        add(AbstractAugment.builder("executioner").name("처형인").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.ASSASSIN, AugmentTag.HUNTER).icon(Material.NETHERITE_AXE)
                .description("체력이 <red>25%</red> 이하인 <red>플레이어</red>에게 <yellow>80%</yellow> 추가 피해를 줍니다.")
                .onAttack((e, p, s, sv) -> {
                    var victim = e.getEntity();
                    if (victim instanceof Player t) {
                        // 20.0 is passed as the default maximum health.
                        double max = attr(t, Attribute.MAX_HEALTH, 20.0);
                        // The threshold is inclusive. At 20 max health, it triggers at 5 health or
                        // less.
                        if (t.getHealth() <= max * 0.25) {
                            // This multiplies the damage as it stands when this hook runs, so it
                            // compounds with other damage augments. For example, 10 becomes 18,
                            // and with piercing_shot also applied it becomes 24.3.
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
                    // Only projectile damage is boosted, by 35%. Melee damage is unchanged.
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
                    // This compares raw current health before this hit, not percentages. Equal
                    // health gives no bonus.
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
                    // Health after this hit is estimated from the final damage. A lethal hit gives
                    // after <= 0 and never triggers the effect.
                    double after = p.getHealth() - e.getFinalDamage();
                    double max = attr(p, Attribute.MAX_HEALTH, 20.0);
                    // The cooldown check comes last so the 25-second cooldown is spent only when
                    // this hit leaves the player alive at or below 30% health.
                    if (after > 0 && after <= max * 0.30
                            && sv.cooldowns().tryUse(p.getUniqueId(), "shadow_step", 25_000)) {
                        // 80 ticks is 4 seconds. The speed effect below uses amplifier 1, which is
                        // Speed II.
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
                    // Only player kills count, matching the onPlayerKill handler below.
                    if (!(e.getEntity() instanceof Player)) return;
                    // 300 ticks is 15 seconds, as the description states. Amplifier 0 is level I.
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
                    // Projectile hits are skipped, so only melee attacks can poison.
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
                    if (e.getDamager() instanceof Projectile) {
                        var victim = e.getEntity();
                        if (victim instanceof LivingEntity le) {
                            // 60 ticks is 3 seconds. Amplifier 1 is Slowness II.
                            le.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1));
                        }
                    }
                })
                .build());
    }
}
