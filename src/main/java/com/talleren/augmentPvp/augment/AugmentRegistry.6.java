package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.TextUtil;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Per-player state for several augments lives in static concurrent maps keyed by UUID, so it is
 * shared by every registration below rather than held per augment instance.
 */
public final class AugmentRegistry {

    /** 바위 피부 연속 스택(전투 중). */
    private static final Map<UUID, Integer> stoneSkinStacks = new ConcurrentHashMap<>();
    /** 암흑의 탄생 카운터. */
    private static final Map<UUID, Integer> darkBirthHits = new ConcurrentHashMap<>();
    /** 나서스 처치 스택. */
    private static final Map<UUID, Integer> nasusStacks = new ConcurrentHashMap<>();
    /** 진실의 방에 들어가 있는 플레이어. */
    private static final Set<UUID> truthRoomBusy = ConcurrentHashMap.newKeySet();

    private void registerTodoAugments() {
        // 피의 사냥
        add(AbstractAugment.builder("blood_hunt").name("피의 사냥").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.HUNTER, AugmentTag.ASSASSIN).icon(Material.RED_DYE)
                .description("<red>내 체력이 50% 미만</red>일 때 가한 피해의 <red>50% 흡혈</red>. 체력 <red>50% 미만</red> 적"
                        + "에게 <red>붉은 자취</red>가 보이고(본인만) 추적 시 이동속도·공격 시 공격속도가 오르며, "
                        + "대상이 <red>25% 미만</red>이면 그 효과가 <yellow>2배</yellow>가 됩니다.")
                .onTick((p, d, s, sv) -> {
                    // With no wounded enemy within 60, the tick does nothing, and the speed buff
                    // simply runs out.
                    LivingEntity target = woundedEnemy(p, 60, sv);
                    if (target == null) return;
                    // Uses <=, so a target at exactly 25% of max health already counts as
                    // critical.
                    boolean critical = target.getHealth() <= maxHealthOf(target) * 0.25;
                    drawTrail(p, target, critical);
                    // 이동속도 버프(재적용).
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40,
                            critical ? 1 : 0, true, false, false));
                })
                .onAttack((e, p, s, sv) -> {
                    // Lifesteal is based on the event damage as it stands when this hook runs, and
                    // it needs strictly below half of the player's own max health.
                    if (p.getHealth() < maxHealthOf(p) * 0.5) lifesteal(p, e.getDamage() * 0.5, sv);
                    if (!(e.getEntity() instanceof LivingEntity le)) return;
                    // The haste buff needs the target at or below half health. Above that, only
                    // the lifesteal line can have applied.
                    if (le.getHealth() > maxHealthOf(le) * 0.5) return;
                    // 공격속도 버프.
                    boolean critical = le.getHealth() <= maxHealthOf(le) * 0.25;
                    // Amplifier 1 versus 3 is Haste II versus IV, the doubling named in the
                    // description.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 60, critical ? 3 : 1, true, false, false));
                })
                .build());

        // 인생 역전
        add(AbstractAugment.builder("life_reversal").name("인생 역전").rarity(AugmentRarity.PRISM)
                .tags(AugmentTag.GAMBLE, AugmentTag.SURVIVOR).icon(Material.RECOVERY_COMPASS)
                .description("치명적인 피해를 무시하고, 피해를 준 상대와 <red>체력·위치를 맞바꿉니다</red>. "
                        + "<gray>(게임당 1회)</gray>")
                .onDamage((e, p, s, sv) -> {
                    // Only a hit that would leave health at 0 or below goes on; getFinalDamage is
                    // the damage after reductions, so 4 health against a final 4 qualifies.
                    if (p.getHealth() - e.getFinalDamage() > 0) return;   // 치명상만
                    Player attacker = resolveDamager(e);
                    if (attacker == null || attacker == p) return;         // 플레이어에게 당했을 때만
                    // The once-per-game use is spent only after the attacker checks pass, so dying
                    // to a mob or to oneself does not use it up.
                    if (!tryCheatDeath(p, "life_reversal", TimeUnit.HOURS.toMillis(1), sv)) return;
                    // The event is cancelled before the swap so the lethal damage is not applied
                    // on top of the exchanged health.
                    e.setCancelled(true);
                    // 체력·위치 맞교환.
                    double myHp = p.getHealth();
                    double theirHp = attacker.getHealth();
                    // Each side is clamped to its own max health, because the two players can have
                    // different maxima; 30 incoming health on a 20-max player becomes 20.
                    p.setHealth(Math.min(maxHealthOf(p), theirHp));
                    attacker.setHealth(Math.min(maxHealthOf(attacker), myHp));
                    // Both locations are captured before either teleport, so the second teleport
                    // uses the position from before the swap.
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
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "in_combat")) {
                        int st = stoneSkinStacks.merge(p.getUniqueId(), 1, Integer::sum);
                        // One stack is added per tick call while in combat. Stacks 1-3 give
                        // amplifier 0, 4-7 give 1, and 8 or more give 2.
                        int amp = Math.min(st / 4, 2);   // 스택 4당 1단계, 최대 저항 III.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 45, amp, true, false, false));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 45, 0, true, false, false));
                    } else {
                        // Leaving combat drops the stacks, so the next fight starts again from
                        // Resistance I.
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
                    // Once the 60-second window lapses, an upgrade is tried on every tick. The
                    // message and effects fire only when the upgrade call returns true.
                    if (sv.cooldowns().isOnCooldown(p.getUniqueId(), "smith_recent")) return;  // 최근 피격 X.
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
                    if (!(e.getEntity() instanceof Player target) || target == p) return;
                    if (!sv.pvpAllowed()) return;
                    // Both players are checked so that neither of them can be pulled into a second
                    // room while one is already running.
                    if (truthRoomBusy.contains(p.getUniqueId()) || truthRoomBusy.contains(target.getUniqueId())) return;
                    // The 120-second cooldown is consumed last, so it is spent only when every
                    // other check has passed.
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
                    // Projectile hits are skipped so the bonus applies to melee only, as the
                    // description states.
                    if (e.getDamager() instanceof Projectile) return;   // 활 피해 제외.
                    // Integer division means only full groups of 5 count; 14 stacks give +2 damage
                    // and 4 stacks give nothing.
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
                    boolean low = p.getHealth() < maxHealthOf(p) * 0.5;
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
                    if (e.getDamager() instanceof Projectile) return;   // 화살 제외.
                    if (!(e.getEntity() instanceof LivingEntity)) return;
                    // The damage is replaced outright rather than added to, and only against
                    // living targets. Projectiles are excluded above.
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
                    if (!(e.getEntity() instanceof Player target)) return;
                    // Only hits on players spend the 15-second cooldown; hits on mobs leave it
                    // ready.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "armor_break", TimeUnit.SECONDS.toMillis(15))) return;
                    shredArmor(target, 0.5, 100, sv);
                    announceProc(p, "<aqua>방어구 부수기! <gray>대상 방어력 -50%", Sound.ITEM_SHIELD_BREAK, sv);
                })
                .build());

        // 연금술사의 유희
        add(AbstractAugment.builder("potion_toss").name("연금술사의 유희").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ALCHEMIST, AugmentTag.GAMBLE).icon(Material.SPLASH_POTION)
                .description("<gold>8초</gold>마다 주변 적 플레이어·몹에게 <yellow>무작위 투척 포션</yellow>을 던집니다.")
                .onTick((p, d, s, sv) -> {
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "potion_toss", TimeUnit.SECONDS.toMillis(8))) return;
                    tossRandomPotion(p, sv);
                })
                .build());

        // 암흑의 탄생
        add(AbstractAugment.builder("dark_birth").name("암흑의 탄생").rarity(AugmentRarity.GOLD)
                .tags(AugmentTag.ASSASSIN, AugmentTag.NATURE).icon(Material.WITHER_ROSE)
                .description("적에게 <yellow>3회</yellow> 적중하면 <gold>5초간</gold> 주변 적을 해치는 <dark_purple>어둠의 오라</dark_purple>를 얻습니다.")
                .onAttack((e, p, s, sv) -> {
                    if (!(e.getEntity() instanceof LivingEntity)) return;
                    // Every hit on a living entity counts, including hits made while the aura is
                    // already active.
                    int c = darkBirthHits.merge(p.getUniqueId(), 1, Integer::sum);
                    if (c >= 3) {
                        // The counter resets to 0 rather than removing the entry, so the next proc
                        // again needs three hits.
                        darkBirthHits.put(p.getUniqueId(), 0);
                        sv.cooldowns().setCooldown(p.getUniqueId(), "dark_aura", 5000);
                        announceProc(p, "<dark_purple>어둠의 오라 발동! <gray>(5초)", Sound.ENTITY_WITHER_AMBIENT, sv);
                    } else {
                        // Progress is shown only for counts 1 and 2, since 3 triggers the proc
                        // branch instead.
                        p.sendActionBar(TextUtil.mm("<dark_purple>암흑 " + circles(c, 3)));
                    }
                })
                .onTick((p, d, s, sv) -> {
                    // The aura lasts exactly as long as the 5000 ms dark_aura cooldown set on
                    // proc.
                    if (!sv.cooldowns().isOnCooldown(p.getUniqueId(), "dark_aura")) return;
                    // 주변 4블록 적에게 지속 피해.
                    aoeDamage(p, p.getLocation(), 4.0, 3.0, sv, null);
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
                    if (!p.hasPotionEffect(PotionEffectType.SLOWNESS)
                            && !p.hasPotionEffect(PotionEffectType.MINING_FATIGUE)) return;
                    // The 30-second cooldown is checked after the debuff test, so it is not spent
                    // while the player is free to move.
                    if (!sv.cooldowns().tryUse(p.getUniqueId(), "freedom", TimeUnit.SECONDS.toMillis(30))) return;
                    p.removePotionEffect(PotionEffectType.SLOWNESS);
                    p.removePotionEffect(PotionEffectType.MINING_FATIGUE);
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
                    // The 2-health cost never drops health below 1, so the escape cannot kill; 2.5
                    // health becomes 1.0.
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
                    // The reduction applies only while the player's vehicle is a Horse. Any other
                    // mount leaves the damage unchanged.
                    Entity vehicle = p.getVehicle();
                    if (!(vehicle instanceof Horse horse)) return;
                    // 본인 피해 75% 경감, 원래 피해의 절반은 말이 받는다.
                    double raw = e.getDamage();
                    e.setDamage(raw * 0.25);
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
}
