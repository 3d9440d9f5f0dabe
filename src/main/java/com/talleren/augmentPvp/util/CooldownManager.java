package com.talleren.augmentPvp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 플레이어별 · 키별 쿨다운(밀리초). 끝나는 시각만 기억한다.
 */
public final class CooldownManager {

    /** Player UUID → key → wall-clock time the cooldown ends. */
    private final Map<UUID, Map<String, Long>> ends = new HashMap<>();

    /** 쿨다운을 지금부터 millis 동안으로 (다시) 건다. */
    public void setCooldown(UUID uuid, String key, long millis) {
        ends.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, System.currentTimeMillis() + millis);
    }

    public boolean isOnCooldown(UUID uuid, String key) {
        Map<String, Long> keys = ends.get(uuid);
        Long end = keys == null ? null : keys.get(key);
        return end != null && System.currentTimeMillis() < end;
    }

    /** 쿨다운이 아니면 새로 걸고 true, 쿨다운 중이면 그대로 두고 false. */
    public boolean tryUse(UUID uuid, String key, long millis) {
        if (isOnCooldown(uuid, key)) return false;
        setCooldown(uuid, key, millis);
        return true;
    }

    /** 한 플레이어의 쿨다운을 모두 지운다. */
    public void clear(UUID uuid) {
        ends.remove(uuid);
    }
}
