package com.talleren.augmentPvp.listener;

import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.display.CardKeys;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;

/**
 * 증강 카드 클릭 — 카드 엔티티를 우클릭(상호작용)하거나 좌클릭(공격)하면 카드 선택으로 넘긴다.
 */
public final class CardClickListener implements Listener {

    private final CardDisplayManager cards;
    private final CardKeys keys;

    public CardClickListener(CardDisplayManager cards, CardKeys keys) {
        this.cards = cards;
        this.keys = keys;
    }

    @EventHandler
    public void onRightClick(PlayerInteractEntityEvent event) {
        // 양손 이벤트 한 번만 처리 → HAND 만 통과.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // handleClick is false for any entity that is not a card, which is then left alone.
        if (cards.handleClick(event.getPlayer(), event.getRightClicked())) {
            event.setCancelled(true);
        }
    }

    /**
     * LOWEST cancels the hit before the combat listeners, which ignore cancelled events, so a card
     * never counts as an attack target.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onLeftClick(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;
        Entity entity = event.getEntity();
        if (!entity.getPersistentDataContainer().has(keys.card, PersistentDataType.STRING)) return;
        event.setCancelled(true);
        cards.handleClick(player, entity);
    }
}
