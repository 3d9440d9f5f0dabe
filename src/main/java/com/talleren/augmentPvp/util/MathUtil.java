package com.talleren.augmentPvp.util;

import java.util.concurrent.ThreadLocalRandom;

/** 확률 · 난수 · 범위 제한. */
public final class MathUtil {

    private MathUtil() {}

    /** probability(0~1) 의 확률로 true. */
    public static boolean chance(double probability) {
        return ThreadLocalRandom.current().nextDouble() < probability;
    }

    /** min 이상 max 이하 — 양 끝 포함. */
    public static int randomInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
