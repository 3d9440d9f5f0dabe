package com.talleren.augmentPvp.display;

import com.talleren.augmentPvp.augment.Augment;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;

/**
 * 증강 카드 1장의 묶음: TextDisplay(이름) + ItemDisplay(아이템) + Interaction(클릭 판정).
 *
 * 각 카드는 하나의 Augment 와 연결된다.
 *
 * position 은 텍스트 엔티티 위치를 기준으로, 아이템과 Interaction 은 Y축으로
 * {@value #ITEM_Y_OFFSET} 만큼 낮춰서 배치된다.
 */
public final class AugmentCard {

    /**
     * The item and hitbox sit this far below the text: text at y=65.0 puts both at y=63.95.
     */
    static final double ITEM_Y_OFFSET = 1.05;
    static final double HITBOX_Y_OFFSET = 1.05;

    private final Augment augment;
    private final TextDisplay text;
    private final ItemDisplay item;
    private final Interaction hitbox;

    public AugmentCard(Augment augment, TextDisplay text, ItemDisplay item, Interaction hitbox) {
        this.augment = augment;
        this.text = text;
        this.item = item;
        this.hitbox = hitbox;
    }

    /** 이 카드가 나타내는 증강. */
    public Augment augment() { return augment; }

    /** 카드를 구성하는 모든 엔티티 (텍스트 + 아이템 + 히트박스). */
    public List<Entity> entities() {
        // Null parts are skipped, so the list can hold fewer than three entities.
        List<Entity> list = new ArrayList<>(3);
        if (text != null) list.add(text);
        if (item != null) list.add(item);
        if (hitbox != null) list.add(hitbox);
        return list;
    }

    /**
     * 텍스트 기준 위치로 이동한다. 아이템과 히트박스는 그 아래로 Y축 오프셋만큼 내려 배치된다.
     *
     * @param textLoc 텍스트 디스플레이가 위치할 좌표
     */
    public void reposition(Location textLoc) {
        // Without a location or world nothing moves; dead entities are skipped one by one.
        if (textLoc == null || textLoc.getWorld() == null) return;
        if (text != null && !text.isDead()) {
            text.teleport(textLoc);
        }
        if (item != null && !item.isDead()) {
            // clone() is needed because subtract changes the Location in place. Without it the
            // hitbox would end up 2.10 below the text.
            item.teleport(textLoc.clone().subtract(0, ITEM_Y_OFFSET, 0));
        }
        if (hitbox != null && !hitbox.isDead()) {
            hitbox.teleport(textLoc.clone().subtract(0, HITBOX_Y_OFFSET, 0));
        }
    }

    /** 카드 전체 제거. */
    public void remove() {
        for (Entity e : entities()) {
            if (e != null && !e.isDead()) e.remove();
        }
    }

}
