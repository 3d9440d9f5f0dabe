package com.talleren.augmentPvp.augment;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;

/**
 * 증강들이 기여한 속성 수치를 모으는 누산기.
 * <p>속성별로 평면 합({@link #addFlat}, ADD_NUMBER)과 비율 합({@link #addScalar},
 * ADD_SCALAR, 예: 0.1 = +10%)을 따로 들고 있다가
 * {@link AugmentManager}가 모디파이어로 변환한다.
 * 비율은 곱이 아니라 합산되므로 더하는 순서와 무관하게 같은 결과가 나온다.
 */
public final class StatAccumulator {

    /** 속성 1개에 대한 평면/비율 누계. */
    public static final class Entry {
        public double flat;
        public double scalar;
    }

    private final Map<Attribute, Entry> entries = new HashMap<>();

    /** 평면 수치를 더한다. null 속성이나 0은 무시한다. */
    public void addFlat(Attribute attribute, double value) {
        if (attribute == null || value == 0.0) {
            return;
        }
        // An attribute that only ever receives zeros gets no entry, so AugmentManager adds no
        // modifiers for it.
        entries.computeIfAbsent(attribute, a -> new Entry()).flat += value;
    }

    /** 비율을 더한다 (0.10 = +10%; 같은 속성에 누적되는 %는 곱이 아니라 합). */
    public void addScalar(Attribute attribute, double value) {
        if (attribute == null || value == 0.0) {
            return;
        }
        entries.computeIfAbsent(attribute, a -> new Entry()).scalar += value;
    }

    /** 누산된 속성별 합계. */
    public Map<Attribute, Entry> entries() {
        // This returns the live map, not a copy, so edits through it change the totals
        // AugmentManager applies.
        return entries;
    }
}
