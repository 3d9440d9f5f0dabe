package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.EntityUtil;
import com.talleren.augmentPvp.util.MathUtil;
import com.talleren.augmentPvp.util.TextUtil;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class AugmentRegistry {

    /**
     * Player UUID → UUID of the horse spawned for them, one entry per player.
     */
    private static final Map<UUID, UUID> cowboyHorse = new ConcurrentHashMap<>();

    /**
     * Returns the fallback when the entity has no such attribute.
     */
    private static double attr(LivingEntity entity, Attribute attribute, double fallback) {
        AttributeInstance inst = entity.getAttribute(attribute);
        return inst == null ? fallback : inst.getValue();
    }

    /**
     * Non-positive amounts are ignored. The result never exceeds max health.
     */
    private static void heal(Player player, double amount) {
        if (amount <= 0) {
            return;
        }
        double max = attr(player, Attribute.MAX_HEALTH, 20.0);
        player.setHealth(Math.min(max, player.getHealth() + amount));
    }

    /**
     * The shared lock is checked before tryUse, so an attempt blocked by another cheat-death
     * effect does not spend this key's own cooldown. Once one fires, every key is locked for 20 s,
     * even a key whose own cooldown is shorter.
     */
    private static boolean tryCheatDeath(Player p, String key, long cooldownMs, AugmentServices sv) {
        UUID id = p.getUniqueId();
        if (sv.cooldowns().isOnCooldown(id, "cheat_death_lock")) {
            return false;
        }
        if (!sv.cooldowns().tryUse(id, key, cooldownMs)) {
            return false;
        }
        // Shared lock so that only one cheat-death effect can trigger within this window
        sv.cooldowns().setCooldown(id, "cheat_death_lock", 20_000L);
        return true;
    }

    private static void reviveWeakness(Player p) {
        // 100 ticks is 5 s, at level I.
        p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 100, 0, false, true, true));
    }

    private static void lifesteal(Player p, double amount, AugmentServices sv) {
        if (amount <= 0) {
            return;
        }
        UUID id = p.getUniqueId();
        // No lifesteal at all while either of these "active" cooldowns is running.
        if (sv.cooldowns().isOnCooldown(id, "deaths_door_active")
                || sv.cooldowns().isOnCooldown(id, "undying_rage_active")) {
            return;
        }
        // Health is read and set one tick later, inside the task. The player may have gone offline
        // by then, which is why it is checked again. Hearts are shown only if health actually
        // rose, so nothing appears at full health.
        sv.plugin().getServer().getScheduler().runTask(sv.plugin(), () -> {
            if (!p.isOnline()) {
                return;
            }
            double max = attr(p, Attribute.MAX_HEALTH, 20.0);
            double before = p.getHealth();
            double after = Math.min(max, before + amount);
            if (after > before) {
                p.setHealth(after);
                EntityUtil.particle(p, Particle.HEART, 3);
            }
        });
    }

    private static void dropExp(Location loc, int amount) {
        if (amount <= 0 || loc.getWorld() == null) {
            return;
        }
        loc.getWorld().spawn(loc, ExperienceOrb.class).setExperience(amount);
    }

    private static void duelistReward(Player p, AugmentServices sv) {
        p.setHealth(attr(p, Attribute.MAX_HEALTH, 20.0));
        // 300 ticks is 15 s at amplifier 2, which is level III.
        p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 300, 2));
        fx(p, Sound.ITEM_TOTEM_USE, Particle.HEART, sv);
    }

    private static void fx(Player player, Sound sound, Particle particle, AugmentServices sv) {
        if (sv.soundsEnabled()) {
            EntityUtil.sound(player, sound, 1f, 1f);
        }
        if (sv.particlesEnabled()) {
            EntityUtil.particle(player, particle, 20);
        }
    }

    private static void announceProc(Player p, String miniMessage, Sound sound, AugmentServices sv) {
        // The action bar is always sent. Only the sound depends on the toggle.
        p.sendActionBar(TextUtil.mm(miniMessage));
        if (sv.soundsEnabled()) {
            EntityUtil.sound(p, sound, 0.7f, 1.4f);
        }
    }

    /**
     * For example, circles(2, 4) gives "●●○○". A filled value of total or more gives all filled,
     * and total ≤ 0 gives an empty string.
     */
    private static String circles(int filled, int total) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            sb.append(i < filled ? "●" : "○");
        }
        return sb.toString();
    }

    /**
     * Only monsters and players count. Animals and other mobs do not.
     */
    private static boolean isCombatKill(Entity entity) {
        return entity instanceof Monster || entity instanceof Player;
    }

    /**
     * Without the attribute this falls back to current health, so the entity reads as full.
     */
    private static double maxHealthOf(LivingEntity entity) {
        AttributeInstance inst = entity.getAttribute(Attribute.MAX_HEALTH);
        return inst == null ? entity.getHealth() : inst.getValue();
    }

    /**
     * The modifier is found by its key path alone, whatever the namespace. Calling with on twice
     * adds only one modifier, and off removes it. Adding 100 to attack speed makes the swing
     * cooldown negligible.
     */
    private static void setNoAttackCooldown(Player p, boolean on, AugmentServices sv) {
        AttributeInstance inst = p.getAttribute(Attribute.ATTACK_SPEED);
        if (inst == null) {
            return;
        }
        AttributeModifier existing = null;
        for (AttributeModifier mod : inst.getModifiers()) {
            if (mod.getKey() != null && "deaths_door_frenzy".equals(mod.getKey().getKey())) {
                existing = mod;
                break;
            }
        }
        if (on && existing == null) {
            inst.addModifier(new AttributeModifier(new NamespacedKey(sv.plugin(), "deaths_door_frenzy"),
                    100, AttributeModifier.Operation.ADD_NUMBER));
        } else if (!on && existing != null) {
            inst.removeModifier(existing);
        }
    }

    /**
     * Excludes self, non-living entities, and spectator or creative players. Other players count
     * only when PvP is allowed. Otherwise only Monsters qualify, so animals and villagers are
     * never hit.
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

    /**
     * getNearbyEntities takes half-extents, so radius 3 covers a 6×6×6 box, not a sphere. Damage
     * is credited to p. The exclude entity, usually one already hit, is skipped.
     */
    private static void aoeDamage(Player p, Location center, double radius, double amount, AugmentServices sv, Entity exclude) {
        if (center.getWorld() == null || amount <= 0) {
            return;
        }
        for (Entity near : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
            if (near == exclude || !isValidTarget(near, p, sv)) {
                continue;
            }
            ((LivingEntity) near).damage(amount, p);
        }
    }

    /**
     * The same PotionEffect instance is applied to every valid target.
     */
    private static void debuffAura(Player p, double radius, AugmentServices sv, PotionEffect effect) {
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            if (isValidTarget(near, p, sv)) {
                ((LivingEntity) near).addPotionEffect(effect);
            }
        }
    }

    /**
     * Squared distance avoids a square root. On ties the first entity found is kept.
     */
    private static LivingEntity nearestEnemy(Player p, double radius, AugmentServices sv) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            if (!isValidTarget(near, p, sv)) {
                continue;
            }
            double d = near.getLocation().distanceSquared(p.getLocation());
            if (d < bestDist) {
                bestDist = d;
                best = (LivingEntity) near;
            }
        }
        return best;
    }

    private static void reflectMelee(EntityDamageEvent e, Player p, double amount, AugmentServices sv) {
        if (amount <= 0 || !(e instanceof EntityDamageByEntityEvent byEntity)) {
            return;
        }
        // Projectile hits are never reflected, only direct melee.
        if (byEntity.getDamager() instanceof Projectile) {
            return;
        }
        if (!(byEntity.getDamager() instanceof LivingEntity attacker) || attacker == p) {
            return;
        }
        // Short guard so the reflected hit cannot bounce back and forth
        if (!sv.cooldowns().tryUse(p.getUniqueId(), "reflect_guard", 200L)) {
            return;
        }
        attacker.damage(amount, p);
    }

    private static void giveDiamondLoadout(Player p) {
        PlayerInventory inv = p.getInventory();
        displaceThenEquip(p, inv.getHelmet(), new ItemStack(Material.DIAMOND_HELMET), inv::setHelmet);
        displaceThenEquip(p, inv.getChestplate(), new ItemStack(Material.DIAMOND_CHESTPLATE), inv::setChestplate);
        displaceThenEquip(p, inv.getLeggings(), new ItemStack(Material.DIAMOND_LEGGINGS), inv::setLeggings);
        displaceThenEquip(p, inv.getBoots(), new ItemStack(Material.DIAMOND_BOOTS), inv::setBoots);
        giveOrDrop(p, new ItemStack(Material.DIAMOND_SWORD));
    }

    /**
     * The caller reads current before the setter overwrites the slot, so the old piece is handed
     * back, not lost. Empty or air slots give nothing back.
     */
    private static void displaceThenEquip(Player p, ItemStack current, ItemStack piece, Consumer<ItemStack> setter) {
        setter.accept(piece);
        if (current != null && !current.getType().isAir()) {
            giveOrDrop(p, current);
        }
    }

    private static void giveOrDrop(Player p, ItemStack item) {
        // addItem returns what did not fit. Those items are dropped at the player's feet.
        for (ItemStack leftover : p.getInventory().addItem(item).values()) {
            if (p.getWorld() != null) {
                p.getWorld().dropItemNaturally(p.getLocation(), leftover);
            }
        }
    }

    private static void stun(LivingEntity target, int ticks) {
        // Amplifier 6 is Slowness VII.
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, ticks, 6, false, true, true));
        // An amplifier this high keeps the target from jumping
        target.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, ticks, 128, false, false, false));
        if (target.getWorld() != null) {
            target.getWorld().spawnParticle(Particle.CRIT,
                    target.getLocation().add(0, 2.2, 0), 20, 0.3, 0.3, 0.3, 0.1);
            target.getWorld().playSound(target.getLocation(), Sound.BLOCK_ANVIL_LAND, 0.6f, 1.4f);
        }
    }

    /**
     * Matching is by name suffix. Hoes, tridents and similar items are kept. Storage (hotbar
     * included) is written back only if something changed. The off hand is handled separately, and
     * armor slots are untouched.
     */
    private static void stripMeleeWeapons(Player p) {
        PlayerInventory inv = p.getInventory();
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
        ItemStack off = inv.getItemInOffHand();
        if (off != null && isMeleeWeapon(off.getType())) {
            inv.setItemInOffHand(null);
        }
    }

    private static boolean isMeleeWeapon(Material m) {
        String n = m.name();
        return n.endsWith("_SWORD") || n.endsWith("_AXE") || n.endsWith("_PICKAXE");
    }

    private static void empowerBows(Player p) {
        PlayerInventory inv = p.getInventory();
        ItemStack[] storage = inv.getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            if (empowerBow(storage[i])) {
                // For a player inventory, storage indices match slot indices. That lets the
                // changed stack go back into the same slot.
                inv.setItem(i, storage[i]);
            }
        }
        ItemStack off = inv.getItemInOffHand();
        if (empowerBow(off)) {
            inv.setItemInOffHand(off);
        }
    }

    /**
     * A bow that is already both Infinity and unbreakable returns false, so no write happens. A
     * bow with only one of the two gets both.
     */
    private static boolean empowerBow(ItemStack it) {
        if (it == null || it.getType() != Material.BOW) {
            return false;
        }
        if (it.containsEnchantment(Enchantment.INFINITY)
                && it.getItemMeta() != null && it.getItemMeta().isUnbreakable()) {
            return false;
        }
        ItemMeta meta = it.getItemMeta();
        if (meta == null) {
            return false;
        }
        meta.setUnbreakable(true);
        it.setItemMeta(meta);
        it.addUnsafeEnchantment(Enchantment.INFINITY, 1);
        return true;
    }

    /**
     * Armor is deleted, not returned to the inventory.
     */
    private static void stripArmor(Player p) {
        PlayerInventory inv = p.getInventory();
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
            // Only pieces that are actually damaged are rewritten.
            if (!(piece.getItemMeta() instanceof Damageable meta) || !meta.hasDamage()) {
                continue;
            }
            meta.setDamage(0);
            piece.setItemMeta(meta);
        }
    }

    private static ItemStack sharpDiamondAxe() {
        ItemStack axe = new ItemStack(Material.DIAMOND_AXE);
        axe.addUnsafeEnchantment(Enchantment.SHARPNESS, 4);
        return axe;
    }

    /**
     * Damage is max minus remaining, floored at 0. A remaining value above max therefore gives an
     * undamaged shield.
     */
    private static ItemStack lowDurabilityShield(int remaining) {
        ItemStack shield = new ItemStack(Material.SHIELD);
        int max = Material.SHIELD.getMaxDurability();
        if (shield.getItemMeta() instanceof Damageable meta) {
            meta.setDamage(Math.max(0, max - remaining));
            shield.setItemMeta(meta);
        }
        return shield;
    }

    /**
     * This uses horizontal facing only, so looking straight up or down moves nothing. If none of
     * the four heights has two passable blocks, the player stays put. Yaw and pitch are kept.
     */
    private static void blinkBackwards(Player p, double distance) {
        Location loc = p.getLocation();
        if (loc.getWorld() == null) {
            return;
        }
        Vector back = loc.getDirection().setY(0);
        if (back.lengthSquared() < 1.0E-6) {
            return;
        }
        Location base = loc.clone().add(back.normalize().multiply(-distance));
        // Try up to three blocks higher for a spot with two passable blocks
        for (int dy = 0; dy <= 3; dy++) {
            Location cand = base.clone().add(0, dy, 0);
            if (cand.getBlock().isPassable() && cand.clone().add(0, 1, 0).getBlock().isPassable()) {
                cand.setYaw(loc.getYaw());
                cand.setPitch(loc.getPitch());
                p.teleport(cand);
                return;
            }
        }
    }

    private static boolean isBehind(Player attacker, LivingEntity target) {
        Vector facing = target.getLocation().getDirection().setY(0);
        Vector toAttacker = attacker.getLocation().toVector().subtract(target.getLocation().toVector()).setY(0);
        if (facing.lengthSquared() < 1.0E-6 || toAttacker.lengthSquared() < 1.0E-6) {
            return false;
        }
        // A dot below -0.2 means the attacker is more than about 101.5° off the target's
        // horizontal facing. That is a rear arc roughly 157° wide. A target looking straight up or
        // down has no horizontal facing, so it never counts as "behind".
        return facing.normalize().dot(toAttacker.normalize()) < -0.2;
    }

    private static final String[] TAUNTS = {
            "이걸 안들어오냐", "쫄?", "밥이네", "쉽네", "응 컷!"};
    private static final int NASUS_STACK_CAP = 75;

    private static void sendTaunt(Player p) {
        // Sent through chat as if the player had typed it.
        p.chat(TAUNTS[MathUtil.randomInt(0, TAUNTS.length - 1)]);
    }

    /**
     * Covers a direct player hit or a player-shot projectile. Any other source gives null.
     */
    private static Player resolveDamager(EntityDamageEvent e) {
        if (!(e instanceof EntityDamageByEntityEvent by)) {
            return null;
        }
        if (by.getDamager() instanceof Player p) {
            return p;
        }
        if (by.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player sh) {
            return sh;
        }
        return null;
    }

    /**
     * Only players count here, and only those at or below half their max health. With max 20,
     * health 10 qualifies and 10.5 does not. The nearest one wins, or null if there is none.
     */
    private static LivingEntity woundedEnemy(Player p, double radius, AugmentServices sv) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity near : p.getNearbyEntities(radius, radius, radius)) {
            if (!(near instanceof Player)) {
                continue;
            }
            if (!isValidTarget(near, p, sv)) {
                continue;
            }
            LivingEntity le = (LivingEntity) near;
            if (le.getHealth() > maxHealthOf(le) * 0.5) {
                continue;
            }
            double dd = near.getLocation().distanceSquared(p.getLocation());
            if (dd < bestDist) {
                bestDist = dd;
                best = le;
            }
        }
        return best;
    }

    /**
     * Particles go only to the viewer. Nothing is drawn within 1 block or beyond 90. For example,
     * a 10-block gap gives points at 1.0, 1.5 … 9.5, which is 18 points of 2 particles each.
     */
    private static void drawTrail(Player viewer, LivingEntity target, boolean critical) {
        Location from = viewer.getLocation().add(0, 0.3, 0);
        Location to = target.getLocation().add(0, 1.0, 0);
        Vector dir = to.toVector().subtract(from.toVector());
        double dist = dir.length();
        if (dist < 1.0 || dist > 90.0 || dir.lengthSquared() < 1.0E-6) {
            return;
        }
        dir.normalize();
        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(255, 0, 0), critical ? 2.2f : 1.6f);
        for (double dd = 1.0; dd < dist; dd += 0.5) {
            Location point = from.clone().add(dir.clone().multiply(dd));
            viewer.spawnParticle(Particle.DUST, point, 2, 0.02, 0.02, 0.02, 0, dust);
        }
    }

    /**
     * True if at least one slot was replaced.
     */
    private static boolean upgradeArmorToNetherite(Player p) {
        PlayerInventory inv = p.getInventory();
        boolean any = false;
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

    /**
     * Returns null when the slot is empty, holds a different slot type, or is already netherite.
     * Only enchantments (at their existing levels) and the unbreakable flag carry over. Damage and
     * other meta do not.
     */
    private static ItemStack upgradePiece(ItemStack cur, String suffix, Material netherite) {
        if (cur == null || cur.getType().isAir() || !cur.getType().name().endsWith(suffix)
                || cur.getType() == netherite) {
            return null;
        }
        ItemStack up = new ItemStack(netherite);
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
        Horse horse = (Horse) p.getWorld().spawnEntity(p.getLocation(), EntityType.HORSE);
        horse.setAdult();
        horse.setTamed(true);
        horse.setOwner(p);
        AttributeInstance hp = horse.getAttribute(Attribute.MAX_HEALTH);
        if (hp != null) {
            // Base max health is doubled, then the horse is healed to that base value. Attribute
            // modifiers are not counted.
            hp.setBaseValue(hp.getBaseValue() * 2.0);
            horse.setHealth(hp.getBaseValue());
        }
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        horse.addPassenger(p);
        // A second spawn overwrites this player's entry. The earlier horse is not removed here.
        cowboyHorse.put(p.getUniqueId(), horse.getUniqueId());
    }

}
