package com.talleren.augmentPvp.augment;
import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import com.talleren.augmentPvp.util.TextUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Static per-player state, keyed by player UUID; concurrent maps allow access off the main thread,
 * but the entity calls below still run on it.
 */
public final class AugmentRegistry {

    private static final Map<UUID, UUID> cowboyHorse = new ConcurrentHashMap<>();   // 카우보이 주문 소환마
    private static final Map<UUID, UUID> cloneEntities = new ConcurrentHashMap<>();   // 분신 엔티티
    private static final Map<UUID, Integer> naturalistStacks = new ConcurrentHashMap<>();   // 자연주의자 은신 스택
    private static final Map<UUID, Integer> nasusStacks = new ConcurrentHashMap<>();   // 나서스 악의 중첩
    private static final Set<UUID> truthRoomBusy = ConcurrentHashMap.newKeySet();   // 진실의 방에 들어가 있는 플레이어

    /**
     * Per-tick cowboy state machine. A living tracked horse is re-mounted if empty. A horse that
     * vanished starts Speed II for 100 ticks (5 s) and a 90,000 ms respawn cooldown. With nothing
     * tracked, a horse spawns only once that cooldown has expired.
     */
    private static void tickCowboy(Player p, AugmentServices sv) {
        UUID pid = p.getUniqueId();
        UUID horseId = cowboyHorse.get(pid);
        Horse horse = (horseId != null && Bukkit.getEntity(horseId) instanceof Horse h && !h.isDead()) ? h : null;
        if (horse != null) {
            if (horse.getPassengers().isEmpty()) horse.addPassenger(p);
            return;
        }
        // Removing the entry here means the speed and cooldown are granted once per lost horse,
        // not on every tick after it.
        boolean wasTracked = cowboyHorse.remove(pid) != null;
        if (wasTracked) {
            // 소환마가 사라졌다 → 신속 5초 + 재소환 쿨타임(90초) 시작
            p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 1));
            sv.cooldowns().setCooldown(pid, "cowboy_respawn", 90_000L);
            return;
        }
        // 쿨타임 중이면 재소환하지 않음(딜레이)
        if (sv.cooldowns().isOnCooldown(pid, "cowboy_respawn")) return;
        spawnCowboyHorse(p);
    }

    /**
     * Keeps at most one tracked clone per player by removing the previous entity before spawning
     * the new one.
     */
    private static void spawnClone(Player p, AugmentServices sv) {
        if (p.getWorld() == null) return;
        UUID old = cloneEntities.remove(p.getUniqueId());
        if (old != null && Bukkit.getEntity(old) != null) Bukkit.getEntity(old).remove();
        // Zero pitch so the clone stands level, facing only the player's yaw.
        Location loc = p.getLocation().clone(); loc.setPitch(0);
        // 상대가 실제로 '공격할 수 있는' 분신 — 전투 허수아비용 마네킹(위장 아머스탠드 X).
        org.bukkit.entity.Mannequin clone = (org.bukkit.entity.Mannequin) p.getWorld().spawnEntity(loc, org.bukkit.entity.EntityType.MANNEQUIN);
        clone.setProfile(io.papermc.paper.datacomponent.item.ResolvableProfile.resolvableProfile(p.getPlayerProfile()));
        clone.setImmovable(true);
        // Left vulnerable so opponents can actually hit the clone.
        clone.setInvulnerable(false);
        clone.customName(TextUtil.mm("<gray>" + p.getName()));
        clone.setCustomNameVisible(true);
        org.bukkit.inventory.PlayerInventory inv = p.getInventory();
        org.bukkit.inventory.EntityEquipment eq = clone.getEquipment();
        if (eq != null) {
            eq.setHelmet(inv.getHelmet()); eq.setChestplate(inv.getChestplate());
            eq.setLeggings(inv.getLeggings()); eq.setBoots(inv.getBoots());
            eq.setItemInMainHand(inv.getItemInMainHand());
        }
        // The owner UUID is stored on the entity so handlers can map a hit clone back to its
        // player.
        clone.getPersistentDataContainer().set(
                new NamespacedKey(sv.plugin(), "clone_owner"), PersistentDataType.STRING, p.getUniqueId().toString());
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
            // Tags the bottle with the dropper's UUID so other code can recognise it and its
            // owner.
            meta.getPersistentDataContainer().set(new NamespacedKey(sv.plugin(), "freedom_barrel"), PersistentDataType.STRING, p.getUniqueId().toString());
            meta.displayName(TextUtil.mm("<aqua>회복 물질 통"));
            barrel.setItemMeta(meta);
        }
        p.getWorld().dropItem(p.getLocation().add(0, 0.5, 0), barrel); // 발밑에 드롭
    }

    private static void giveBanishStar(Player p, AugmentServices sv) {   // 추방의 별
        ItemStack star = new ItemStack(Material.NETHER_STAR);
        ItemMeta m = star.getItemMeta();
        if (m != null) {
            // The marker value is "1"; the presence of the key is what identifies the item.
            m.getPersistentDataContainer().set(new NamespacedKey(sv.plugin(), "banish_star"), PersistentDataType.STRING, "1");
            m.displayName(TextUtil.mm("<light_purple>추방의 별 <gray>(상대 우클릭·1회용)"));
            star.setItemMeta(m);
        }
        giveOrDrop(p, star);
    }

    /**
     * The caster is in the pool once and each non-spectator other player once, so the caster's
     * chance is 1 in the pool size. With 3 others that is 1 in 4.
     */
    private static void gamblerAddict(Player p, AugmentServices sv) { // 도박 중독자 → 자신 포함 무작위 플레이어 한 명
        List<Player> pool = new ArrayList<>();
        pool.add(p);
        for (Player o : sv.plugin().getServer().getOnlinePlayers()) if (o != p && o.getGameMode() != GameMode.SPECTATOR) pool.add(o);
        Player chosen = pool.get(MathUtil.randomInt(0, pool.size() - 1));
        if (chosen == p) {
            p.chat("도박 실패… 죽다 살았다!");                                           // 채팅 멘트
            p.setHealth(1.0);                                               // 체력 반 하트
            p.getWorld().playSound(p.getLocation(), Sound.ENTITY_WITHER_HURT, 1f, 1.4f);
        } else {
            p.chat(chosen.getName() + " 당첨! 체력 반토막 낸다!");                                       // 채팅 멘트
            // Half of current health, not max. At 16 health that is 8 damage, attributed to the
            // caster.
            chosen.damage(chosen.getHealth() * 0.5, p);                                   // 대상 체력의 절반만큼 피해
        }
    }

    private static void addNasus(Player p, int amount, AugmentServices sv) {   // 나서스 악의
        UUID id = p.getUniqueId();
        // Capped at 75 stacks. The shown bonus uses integer division, so 4 stacks show +0 and 75
        // show +15.
        int total = Math.min(75, nasusStacks.getOrDefault(id, 0) + amount);
        nasusStacks.put(id, total);
        announceProc(p, "<dark_green>나서스 스택 <white>" + total + " <gray>(공격력 +" + (total / 5) + ")", Sound.ENTITY_WITHER_AMBIENT, sv);
    }
    // ===================================================================
    // 공용 헬퍼 — 방어구 파쇄 / 쓰로우 포션
    // ===================================================================

    private static void shredArmor(org.bukkit.entity.Player target, double fraction, int ticks, AugmentServices sv) {   // 방어력을 fraction 비율만큼 ticks 동안 감소
        // A single fixed key means a new shred replaces the previous one instead of stacking.
        org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.minecraft("apvp_armor_break");
        // MULTIPLY_SCALAR_1 scales by (1 + amount), so a fraction of 0.3 leaves 70% armor if no
        // other scalar modifiers apply.
        addPercentModifier(target, org.bukkit.attribute.Attribute.ARMOR, -fraction, key);
        sv.plugin().getServer().getScheduler().runTaskLater(sv.plugin(), () -> removeModifier(target, org.bukkit.attribute.Attribute.ARMOR, key), ticks);
    }

    private static void tossRandomPotion(Player p, AugmentServices sv) {     // 근처 적을 향해 랜덤 투척 포션
        LivingEntity target = nearestEnemy(p, 12, sv);
        if (target == null) return;
        org.bukkit.potion.PotionType[] types = {
                org.bukkit.potion.PotionType.POISON, org.bukkit.potion.PotionType.SLOWNESS,
                org.bukkit.potion.PotionType.WEAKNESS, org.bukkit.potion.PotionType.HARMING};
        ItemStack potionItem = new ItemStack(Material.SPLASH_POTION);
        if (potionItem.getItemMeta() instanceof PotionMeta pm) {
            pm.setBasePotionType(types[MathUtil.randomInt(0, types.length - 1)]);
            potionItem.setItemMeta(pm);
        }
        org.bukkit.entity.ThrownPotion thrown = p.launchProjectile(org.bukkit.entity.ThrownPotion.class);
        thrown.setItem(potionItem);
        // Aims from the caster's eyes to half a block above the target's feet.
        org.bukkit.util.Vector dir = target.getLocation().add(0, 0.5, 0).toVector()
                .subtract(p.getEyeLocation().toVector());
        // Skips a near-zero vector, which cannot be normalised. The potion then keeps its launch
        // velocity. Otherwise it flies at 0.9 blocks per tick.
        if (dir.lengthSquared() > 1e-6) thrown.setVelocity(dir.normalize().multiply(0.9));
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_SPLASH_POTION_THROW, 0.8f, 1.1f);
    }

    /**
     * Both players are marked busy here and cleared only in endTruthRoom.
     */
    private static void startTruthRoom(org.bukkit.entity.Player owner, org.bukkit.entity.Player opp, AugmentServices sv) { // 진실의방: 30초, 소유자 체력 +50%, 사방 유리 벽
        truthRoomBusy.add(owner.getUniqueId());
        truthRoomBusy.add(opp.getUniqueId());

        Location ownerOrigin = owner.getLocation().clone();
        Location oppOrigin = opp.getLocation().clone();
        org.bukkit.World w = owner.getWorld();

        // 높은 창공에 전용 방을 만들어 기존 지형과 분리
        int baseY = Math.min(w.getMaxHeight() - 12, 240);
        // The room sits above the owner's X/Z position, offset by half a block to the block
        // centre.
        Location center = new Location(w, ownerOrigin.getBlockX() + 0.5, baseY, ownerOrigin.getBlockZ() + 0.5);

        Map<Location, BlockData> restore = buildArena(center);

        // 최대 체력 +50%
        org.bukkit.NamespacedKey hpKey = org.bukkit.NamespacedKey.minecraft("apvp_truth_hp");
        addPercentModifier(owner, org.bukkit.attribute.Attribute.MAX_HEALTH, 0.5, hpKey);
        org.bukkit.attribute.AttributeInstance maxHp = owner.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
        // Fills health to the raised maximum, for example from 20 to 30.
        if (maxHp != null) owner.setHealth(maxHp.getValue());

        // 6 blocks apart, inside the 13-wide walls, each turned to face the other.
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

        // Single-element arrays let the lambda mutate the counter and cancel its own task. The
        // first run comes after 20 ticks, so the task handle is already assigned by then.
        int[] left = {30};
        BukkitTask[] task = new BukkitTask[1];
        task[0] = sv.plugin().getServer().getScheduler().runTaskTimer(sv.plugin(), () -> {
            left[0]--;
            // Ends after 30 one-second runs, or early on quit, spectator mode or death.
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

    private static void endTruthRoom(org.bukkit.entity.Player owner, org.bukkit.entity.Player opp,
                                     Location ownerOrigin, Location oppOrigin,
                                     Map<Location, BlockData> restore, org.bukkit.NamespacedKey hpKey) {
        // After the +50% is removed, health above the new maximum is clamped down.
        removeModifier(owner, org.bukkit.attribute.Attribute.MAX_HEALTH, hpKey);
        org.bukkit.attribute.AttributeInstance maxHp = owner.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH);
        if (maxHp != null && owner.getHealth() > maxHp.getValue()) owner.setHealth(maxHp.getValue());

        // Only online non-spectators are returned to where they stood.
        if (owner.isOnline() && owner.getGameMode() != GameMode.SPECTATOR) owner.teleport(ownerOrigin);
        if (opp.isOnline() && opp.getGameMode() != GameMode.SPECTATOR) opp.teleport(oppOrigin);

        // Blocks are restored before the busy marks are cleared.
        restoreArena(restore);

        truthRoomBusy.remove(owner.getUniqueId());
        truthRoomBusy.remove(opp.getUniqueId());
    }

    private static java.util.Map<Location, BlockData> buildArena(Location center) {
        java.util.Map<Location, BlockData> orig = new java.util.HashMap<>();
        org.bukkit.World w = center.getWorld();
        int cx = center.getBlockX();
        int cy = center.getBlockY();
        int cz = center.getBlockZ();
        // 13 × 13 floor (169 blocks) plus 48 edge columns of 4 glass (192 blocks), giving 361
        // saved positions. Each position is written once, so every saved value is the pre-arena
        // block.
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

    private static void saveSet(org.bukkit.World w, int x, int y, int z, Material m,
                                java.util.Map<Location, BlockData> orig) {
        org.bukkit.block.Block b = w.getBlockAt(x, y, z);
        // Captured before overwriting; restoreArena depends on these originals.
        orig.put(b.getLocation(), b.getBlockData());
        // With physics off, neighbouring blocks do not react to the change.
        b.setType(m, false); // 물리 갱신 없이 설치
    }

    private static void restoreArena(java.util.Map<Location, BlockData> orig) {
        for (java.util.Map.Entry<Location, BlockData> en : orig.entrySet()) {
            en.getKey().getBlock().setBlockData(en.getValue(), false);
        }
    }
    // ===================================================================
    // 럭키 세븐 — 옛스러운 갬블링 연출: 1~10 숫자 스핀 후 당첨 숫자 공개
    // ===================================================================

    private static void rollLuckySeven(Player p, AugmentServices sv) {
        // The outcome is fixed before the spin. The earlier frames are random and may show 7
        // without paying out; only frame 11 counts.
        int result = MathUtil.randomInt(1, 10);
        int[] frames = new int[12];
        for (int i = 0; i < 11; i++) frames[i] = MathUtil.randomInt(1, 10);   // 회전하는 숫자들
        frames[11] = result;                                                   // 마지막에 당첨

        for (int i = 0; i < 12; i++) {
            final int idx = i;
            sv.plugin().getServer().getScheduler().runTaskLater(sv.plugin(), () -> {
                if (!p.isOnline()) return;
                int n = frames[idx];
                boolean last = idx == 11;
                String color = last ? (n == 7 ? "<gold><bold>" : "<gray>") : "<yellow>";
                Component sub = last
                        ? TextUtil.mm(n == 7 ? "<green>대박! 전 스탯 +10% (10초)" : "<dark_gray>다음 기회에…")
                        : Component.empty();
                // Each frame stays 220 ms with no fade-in, longer than the 150 ms (3 ticks) until
                // the next frame, so the display never blanks between frames.
                p.showTitle(Title.title(TextUtil.mm(color + "[ " + n + " ]"), sub,
                        Title.Times.times(java.time.Duration.ZERO,
                                java.time.Duration.ofMillis(last ? 1600 : 220),
                                java.time.Duration.ofMillis(120))));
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

    /**
     * Separate keys per attribute, so the five buffs expire independently. A repeat win replaces
     * them instead of stacking. The MAX_HEALTH buff does not heal.
     */
    private static void applyRouletteBuff(Player p, int ticks, AugmentServices sv) {
        tempPercent(p, org.bukkit.attribute.Attribute.ATTACK_DAMAGE, 0.10, ticks, "apvp_l7_atk", sv);
        tempPercent(p, org.bukkit.attribute.Attribute.ARMOR, 0.10, ticks, "apvp_l7_arm", sv);
        tempPercent(p, org.bukkit.attribute.Attribute.ATTACK_SPEED, 0.10, ticks, "apvp_l7_as", sv);
        tempPercent(p, org.bukkit.attribute.Attribute.MAX_HEALTH, 0.10, ticks, "apvp_l7_hp", sv);
        tempPercent(p, org.bukkit.attribute.Attribute.MOVEMENT_SPEED, 0.10, ticks, "apvp_l7_ms", sv);
    }

    private static void tempPercent(Player p, org.bukkit.attribute.Attribute attr, double amount,
                                    int ticks, String keyName, AugmentServices sv) {
        org.bukkit.NamespacedKey key = org.bukkit.NamespacedKey.minecraft(keyName);
        addPercentModifier(p, attr, amount, key);
        sv.plugin().getServer().getScheduler().runTaskLater(sv.plugin(),
                () -> removeModifier(p, attr, key), ticks);
    }

    /**
     * Any modifier with the same key is removed first, so repeated calls replace it instead of
     * adding a second one.
     */
    private static void addPercentModifier(Player p, org.bukkit.attribute.Attribute attr, double amount,
                                           org.bukkit.NamespacedKey key) {
        org.bukkit.attribute.AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // Iterates over a copy because removing while iterating the live collection is unsafe.
        for (org.bukkit.attribute.AttributeModifier m : new java.util.ArrayList<>(inst.getModifiers())) {
            if (key.equals(m.getKey())) inst.removeModifier(m);
        }
        inst.addModifier(new org.bukkit.attribute.AttributeModifier(key, amount,
                org.bukkit.attribute.AttributeModifier.Operation.MULTIPLY_SCALAR_1));
    }

    private static void removeModifier(Player p, org.bukkit.attribute.Attribute attr, org.bukkit.NamespacedKey key) {
        org.bukkit.attribute.AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        for (org.bukkit.attribute.AttributeModifier m : new java.util.ArrayList<>(inst.getModifiers())) {
            if (key.equals(m.getKey())) inst.removeModifier(m);
        }
    }

    /**
     * Counts consecutive ticks spent sneaking in tall plants. From the third tick on, invisibility
     * is refreshed for 40 ticks, with no particles or icon. Leaving the grass or standing up
     * resets the count.
     */
    private static void tickNaturalist(Player p, AugmentServices sv) {
        if (isInTallGrass(p) && p.isSneaking()) {
            int t = naturalistStacks.merge(p.getUniqueId(), 1, Integer::sum);
            if (t >= 3) p.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 40, 0, true, false, false));
        } else naturalistStacks.remove(p.getUniqueId());
    }

    private static boolean isInTallGrass(Player p) {
        // Both the feet and head blocks must be tall plants, which is the case when inside
        // two-block-tall grass or fern.
        Material feet = p.getLocation().getBlock().getType(), head = p.getLocation().clone().add(0, 1, 0).getBlock().getType();
        return isTallPlant(feet) && isTallPlant(head);
    }

    private static boolean isTallPlant(Material m) { return m == Material.TALL_GRASS || m == Material.LARGE_FERN; }
}
