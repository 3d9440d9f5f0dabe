package com.talleren.augmentPvp.game;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentRarity;
import com.talleren.augmentPvp.display.CardDisplayManager;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * 증강 선택권 지급을 담당한다.
 * 선택권은 희귀도 가중치에 따라 굴림된 단일 등급으로 발급된다.
 */
final class GrantController {

    private final AugmentManager augmentManager;
    private final CardDisplayManager cards;

    GrantController(AugmentManager augmentManager, CardDisplayManager cards) {
        this.augmentManager = augmentManager;
        this.cards = cards;
    }

    /**
     * recipients 모두에게 같은 등급의 선택권 1장을 지급한다.
     * forced 가 null 이 아니면 그 등급으로 강제 지급.
     */
    void grantToAll(List<Player> recipients, AugmentRarity forced) {
        // 전체 가중치 굴림. 한 번 굴린 등급을 모두에게 동일하게 지급.
        AugmentRarity rarity = forced != null ? forced : augmentManager.rollRarityByWeight();
        // An empty list grants nothing, but a weighted roll still happens when forced is null. A
        // forced rarity bypasses the weights entirely.
        for (Player p : recipients) {
            cards.grant(p, rarity);
        }
    }
}
