/*
 * Handles event-driven augment and item effects: rapid-fire bow shots, a chance of a sword from
 * fishing, banishing a clicked player upward, clone entities that vanish when hit, and barrel
 * pickups that heal. Each handler checks its preconditions in turn and returns early on the first
 * one that fails. Augment ownership comes from the loaded PlayerData, and rate limits go through
 * the shared CooldownManager. Tagged items and entities are recognised by the three NamespacedKeys
 * built once in the constructor. consumeArrow is a helper used only by the bow handler.
 */
package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.augment.AugmentRegistry;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.util.CooldownManager;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * 특수 증강 중 이벤트 기반 효과.
 * <ul>
 *   <li>quick_reload: 활 우클릭 → 속사 화살 150ms 간격</li>
 *   <li>fisherman: 낚시 성공 25% → 네더라이트 검</li>
 *   <li>banish: 별사탕 우클릭 → 대상 인벤 양동이 지급 + y=255 이동</li>
 *   <li>freedom: 자유의 나팔통 픽업 → 체력 +3칸 + 본인이면 쿨다운 10초 설정</li>
 *   <li>clone (방랑자의 분신): 맞으면 소멸 + 공격자 실명·발광</li>
 * </ul>
 */
public final class SpecialAugmentListener implements Listener {

    private final PlayerDataManager dataManager;
    private final CooldownManager cooldowns;

    /**
     * Handlers only test whether a STRING value exists under these keys, except the freedom key,
     * whose value is read as the owner's UUID string.
     */
    private final NamespacedKey cloneKey;
    private final NamespacedKey freedomKey;
    private final NamespacedKey banishKey;

    public SpecialAugmentListener(JavaPlugin plugin, PlayerDataManager dataManager, CooldownManager cooldowns) {
        this.dataManager = dataManager;
        this.cooldowns = cooldowns;
        this.cloneKey = new NamespacedKey(plugin, AugmentRegistry.CLONE_KEY);
        this.freedomKey = new NamespacedKey(plugin, AugmentRegistry.FREEDOM_KEY);
        this.banishKey = new NamespacedKey(plugin, AugmentRegistry.BANISH_KEY);
    }

    // ---------- 속사발사: 활 연사 ----------

    // Not ignoreCancelled: a click into the air arrives cancelled. Only a denied item use is skipped.
    @EventHandler
    public void onBowRightClick(PlayerInteractEvent event) {
        // A click is skipped only when item use was explicitly denied, so that the handler still
        // sees air clicks, which arrive already cancelled.
        if (event.useItemInHand() == Event.Result.DENY) return;
        // Off-hand events are ignored so that one click fires at most one shot.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() != Material.BOW) return;

        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null || !data.hasAugment("quick_reload")) return;

        // When the 150 ms "quick_reload_shot" cooldown refuses the shot, cancelling the event also
        // stops the vanilla bow from starting to draw.
        if (!cooldowns.tryUse(player.getUniqueId(), "quick_reload_shot", 150L)) {
            event.setCancelled(true);
            return;
        }

        // Infinity or creative mode skips arrow consumption entirely, so these shots need no arrow
        // in the inventory.
        boolean infinite = hand.containsEnchantment(Enchantment.INFINITY)
                || player.getGameMode() == GameMode.CREATIVE;
        // With no arrow to consume, the event is left untouched and vanilla bow handling proceeds.
        if (!infinite && !consumeArrow(player)) return;

        // 정상 사격 시점에서 일반 화살 발사 가로채 → 가속 + 일반 쿨 체크 우회.
        event.setCancelled(true);
        // Cancelling and denying item use together suppress the vanilla draw, so only the arrow
        // launched below is fired.
        event.setUseItemInHand(Event.Result.DENY);
        // The eye direction is a unit vector, so multiplying it by 3.0 gives an initial speed of 3
        // blocks per tick.
        Arrow arrow = player.launchProjectile(Arrow.class, player.getEyeLocation().getDirection().multiply(3.0));
        arrow.setShooter(player);
        arrow.setCritical(true);
        arrow.setDamage(2.5);
        // Free arrows can only be picked up in creative mode, which stops survival players from
        // collecting arrows they never paid for.
        if (infinite) arrow.setPickupStatus(AbstractArrow.PickupStatus.CREATIVE_ONLY);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.0f, 1.2f);
    }

    // ---------- 낚시꾼: 보물 검 ----------

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only a successful catch counts; hooked entities, misses and reel-ins without a catch
        // return here.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        Player player = event.getPlayer();
        PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
        if (data == null || !data.hasAugment("fisherman")) return;

        // 25% 확률.
        if (ThreadLocalRandom.current().nextDouble() >= 0.25) return;
        player.getInventory().addItem(new ItemStack(Material.NETHERITE_SWORD));
        player.sendActionBar(Component.text("대박! 네더라이트 검을 낚았다!", NamedTextColor.AQUA));
        player.getWorld().playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
    }

    // ---------- 이별의 별사탕: 양동이 + 추방 ----------

    @EventHandler(ignoreCancelled = true)
    public void onBanishClick(PlayerInteractEntityEvent event) {
        // 양손 이벤트 한 번만 처리 → HAND 만 통과.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Only players can be banished; any other entity is ignored.
        if (!(event.getRightClicked() instanceof Player target)) return;
        Player player = event.getPlayer();
        // A player cannot target themselves, and spectators are excluded.
        if (target == player || target.getGameMode() == GameMode.SPECTATOR) return;

        // 메인 손에 별사탕 들고 있는지 (해당 아이템 아니면 무시).
        ItemStack hand = player.getInventory().getItemInMainHand();
        ItemMeta hm = hand.getItemMeta();
        // Any string value under banishKey marks the item; the value itself is never read.
        if (hm == null || hm.getPersistentDataContainer().get(banishKey, PersistentDataType.STRING) == null) return;

        // 이별의 별사탕 사용 확정.
        event.setCancelled(true);

        // 별사탕 소비.
        hand.setAmount(hand.getAmount() - 1);

        // 대상 인벤에 양동이. 인벤 풀이면 월드 드롭.
        target.getInventory().addItem(new ItemStack(Material.WATER_BUCKET)).values()
                .forEach(it -> target.getWorld().dropItemNaturally(target.getLocation(), it));

        // 공중으로 추방.
        Location dest = target.getLocation().clone();
        // Only Y changes, so the target keeps their X, Z and facing; the bucket is handed over
        // first so they already hold it when they arrive.
        dest.setY(255);
        target.teleport(dest);
        target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.7f);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
        target.sendActionBar(Component.text("하늘로 추방당했다! 물양동이로 착지하라!", NamedTextColor.AQUA));
    }

    // ---------- 방랑자의 분신 ----------
    // 공격 맞으면 제거 + 공격자 10초 실명·발광.

    @EventHandler(ignoreCancelled = true)
    public void onCloneHit(EntityDamageByEntityEvent event) {
        Entity e = event.getEntity();
        // Clones are recognised by the tag stored on the entity itself, so the item in hand does
        // not matter.
        if (e.getPersistentDataContainer().get(cloneKey, PersistentDataType.STRING) == null) return;

        // The hit is cancelled, so the clone takes no damage and is removed instead.
        event.setCancelled(true);
        // 분신 소멸.
        e.getWorld().spawnParticle(Particle.CLOUD, e.getLocation().add(0, 1, 0), 20, 0.3, 0.6, 0.3, 0.02);
        e.remove();

        // 공격자 10초 실명.
        Player attacker = null;
        // A melee player or the player who fired a projectile counts as the attacker; other
        // damagers, such as mobs, trigger no effects.
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj
                && proj.getShooter() instanceof Player p2) attacker = p2;
        if (attacker != null) {
            // 200 ticks is 10 seconds at 20 ticks per second; amplifier 0 is level I.
            attacker.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 200, 0));
            attacker.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 200, 0));
        }
    }

    // ---------- 자유의 통 ----------
    // 주우면 +3칸 회복, 본인 픽업이면 쿨다운 10초 설정.

    @EventHandler(ignoreCancelled = true)
    public void onBarrelPickup(EntityPickupItemEvent event) {
        // Only players trigger the barrel; other entities picking it up are unaffected.
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack picked = event.getItem().getItemStack();
        ItemMeta meta = picked.getItemMeta();
        if (meta == null) return;
        String ownerId = meta.getPersistentDataContainer().get(freedomKey, PersistentDataType.STRING);
        if (ownerId == null) return;

        // Cancelling the pickup and removing the item entity means the barrel is used up without
        // ever entering the inventory.
        event.setCancelled(true);
        event.getItem().remove();

        // 본인 체력 +3칸. 최대체력 초과 불가.
        AttributeInstance maxHpAttr = player.getAttribute(Attribute.MAX_HEALTH);
        // When the attribute is missing, the player's max health defaults to 20 (ten hearts).
        double max = maxHpAttr != null ? maxHpAttr.getValue() : 20.0;
        // 6.0 health is three hearts, capped at max; for example, 16 health with 20 max gives
        // min(20, 22) = 20.
        player.setHealth(Math.min(max, player.getHealth() + 6.0));
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1.0f, 1.3f);

        // 본인이 버렸던 통을 주웠다면 10초 쿨 설정.
        if (player.getUniqueId().toString().equals(ownerId)) {
            // Any player who picks up the barrel is healed, but only its owner gets the 10-second
            // "freedom" cooldown.
            cooldowns.setCooldown(player.getUniqueId(), "freedom", 10_000L);
        }
    }

    // ---------- 유틸 ----------

    private boolean consumeArrow(Player p) {
        PlayerInventory inv = p.getInventory();
        // Slots are scanned in index order and the first plain ARROW stack found loses one arrow;
        // tipped and spectral arrows are never taken.
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s == null || s.getType() != Material.ARROW) continue;
            s.setAmount(s.getAmount() - 1);
            // A stack that reaches zero is cleared so no empty stack is left in the slot.
            if (s.getAmount() <= 0) inv.setItem(i, null);
            return true;
        }
        return false;
    }
}
