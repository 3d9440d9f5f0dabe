/*
 * Defines fifteen augment classification tags, each constant paired with a Korean label that
 * displayName() returns unchanged.
 */
package com.talleren.augmentPvp.augment;

/** 증강 태그 — 표시명을 가진 분류. */
public enum AugmentTag {

    GLADIATOR("검투사"),
    GAMBLE("도박"),
    HUNTER("사냥꾼"),
    SURVIVOR("생존자"),
    ALCHEMIST("연금술사"),
    MOBILITY("기동력"),
    DEFENSE("방어"),
    FIRE("화염"),
    LIGHTNING("번개"),
    NATURE("자연"),
    ENDER("엔더"),
    MARKSMAN("명사수"),
    ASSASSIN("암살자"),
    VAMPIRE("흡혈"),
    TRICKSTER("책략가");

    /**
     * Assigned once by the constructor and final, so each tag's label stays fixed.
     */
    private final String displayName;

    AugmentTag(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
