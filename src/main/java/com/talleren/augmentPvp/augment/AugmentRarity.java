package com.talleren.augmentPvp.augment;

/**
 * 증강 희귀도 — 표시명/그라데이션 색/기본 등장 가중치를 한 곳에 모은다.
 */
public enum AugmentRarity {

    /** 실버 — 일반. */
    SILVER("실버", "<gradient:#dddddd:#9e9e9e>", 65.0),
    /** 골드 — 고급. */
    GOLD("골드", "<gradient:#ffe259:#ffa751>", 28.0),
    /** 프리즘 — 가장 희귀. */
    PRISM("프리즘", "<gradient:#ff9ff3:#7efff5:#c77dff>", 7.0);

    private final String displayName;
    private final String colorTag;
    /**
     * The default weights sum to 100, so they read as percentages: 65/28/7.
     */
    private final double defaultWeight;

    AugmentRarity(String displayName, String colorTag, double defaultWeight) {
        this.displayName = displayName;
        this.colorTag = colorTag;
        this.defaultWeight = defaultWeight;
    }

    public String displayName() {
        return displayName;
    }

    /** MiniMessage 색 태그 (예: {@code <gradient:#dddddd:#9e9e9e>}). */
    public String colorTag() {
        return colorTag;
    }

    /** 기본 등장 가중치. */
    public double defaultWeight() {
        return defaultWeight;
    }

    /** 문자열 → 등급. null이거나 알 수 없는 값이면 fallback을 돌려준다. */
    public static AugmentRarity fromString(String raw, AugmentRarity fallback) {
        if (raw == null) {
            return fallback;
        }
        try {
            // Matching ignores case and surrounding whitespace. Blank or unknown text makes
            // valueOf throw, which returns the fallback.
            return AugmentRarity.valueOf(raw.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }
}
