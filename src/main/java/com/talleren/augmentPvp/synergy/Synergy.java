package com.talleren.augmentPvp.synergy;

import com.talleren.augmentPvp.augment.AugmentTag;

import java.util.Map;

/**
 * 시너지 정의.
 *
 * @param tag           테마 태그
 * @param tierDescriptions tier → 설명 맵
 */
public record Synergy(AugmentTag tag, Map<Integer, String> tierDescriptions) {

    /** 주어진 카운트에 대응하는 최고 등급 (0 = 미달성). */
    public static int tierFor(int count) {
        // Counts 2–3 give tier 1, 4–5 give tier 2, and 6 or more give tier 3.
        if (count >= 6) return 3;
        if (count >= 4) return 2;
        if (count >= 2) return 1;
        return 0;
    }

    public static int thresholdForTier(int tier) {
        // This is the inverse of tierFor. Any tier outside 1–3 maps to 0.
        return switch (tier) {
            case 1 -> 2;
            case 2 -> 4;
            case 3 -> 6;
            default -> 0;
        };
    }
}
