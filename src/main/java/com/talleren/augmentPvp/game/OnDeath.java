package com.talleren.augmentPvp.game;

import java.util.Locale;

/** 탈락 시 처리 방식. */
public enum OnDeath {
    /** 관전 모드 전환. */
    SPECTATE,
    /** 추방(킥). */
    KICK;

    /** 설정 문자열을 해석하되, 미정/오타면 폴백을 반환한다. */
    public static OnDeath fromString(String raw, OnDeath fallback) {
        if (raw == null) return fallback;
        // Trim and Locale.ROOT lowercasing let " Spectate" or "KICK" match under any default
        // locale. Unknown values give the fallback.
        switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "spectate", "spectator", "관전" -> { return SPECTATE; }
            case "kick", "eliminate_kick", "추방" -> { return KICK; }
            default -> { return fallback; }
        }
    }
}
