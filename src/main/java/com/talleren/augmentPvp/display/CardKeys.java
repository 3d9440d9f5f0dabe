package com.talleren.augmentPvp.display;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

/** 카드 월드 엔티티의 PDC 키 3종. */
public final class CardKeys {
    /** 카드에 새긴 증강 ID — 이 키가 있는 엔티티는 전부 카드 월드 엔티티(정리 대상 식별자). */
    public final NamespacedKey card;
    /**
     * Owner UUID as a string; a click is compared against the clicker's UUID.
     */
    public final NamespacedKey owner;
    /**
     * One of "text", "item" or "interaction".
     */
    public final NamespacedKey role;

    public CardKeys(JavaPlugin plugin) {
        this.card = new NamespacedKey(plugin, "augment_card");
        this.owner = new NamespacedKey(plugin, "card_owner");
        this.role = new NamespacedKey(plugin, "card_role");
    }
}
