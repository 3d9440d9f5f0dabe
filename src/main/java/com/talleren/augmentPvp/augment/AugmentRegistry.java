package com.talleren.augmentPvp.augment;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

/**
 * The runtime state maps are static, so they are shared by every registry instance, and
 * cleanupSpawned on any instance clears them all.
 */
public final class AugmentRegistry {

    /**
     * LinkedHashMap keeps registration order for all(). Adding an id again replaces the augment
     * but keeps its original position.
     */
    private final Map<String, Augment> augments = new LinkedHashMap<>();

    // ---- 증강별 런타임 상태 ------------------------------------------------
    private static final Map<UUID, long[]> comboState = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> stoneSkinStacks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> darkBirthHits = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> cowboyHorse = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> cloneEntities = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> naturalistStacks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> nasusStacks = new ConcurrentHashMap<>();
    private static final Set<UUID> truthRoomBusy = ConcurrentHashMap.newKeySet();

    /** 랜덤 박스 상자 id → 부여할 등급. */
    private static final Map<String, AugmentRarity> RANDOM_BOX_REWARD = Map.of(
            "random_gold", AugmentRarity.GOLD,
            "random_prism", AugmentRarity.PRISM);
    /**
     * This is a view of an immutable map, so it cannot be modified, and its iteration order is
     * unspecified.
     */
    public static final Set<String> RANDOM_BOX_IDS = RANDOM_BOX_REWARD.keySet();

    public static final String GOLD_RUSH_ID = "gold_rush";

    public static final String CLONE_KEY = "clone_owner";

    public static final String FREEDOM_KEY = "freedom_barrel";

    public static final String BANISH_KEY = "banish_star";

    static final String CHEAT_DEATH_LOCK = "cheat_death_lock";
    /**
     * 20000 ms is 20 seconds.
     */
    static final long CHEAT_DEATH_LOCK_MS = 20000L;

    private static final String NO_ATTACK_COOLDOWN_KEY = "deaths_door_frenzy";

    /** 랜덤 박스 계열이면 true. */
    public static boolean isRandomBox(String id) {
        return id != null && RANDOM_BOX_REWARD.containsKey(id);
    }

    /** 랜덤 박스의 부여 등급(아니면 null). */
    public static AugmentRarity randomBoxReward(String id) {
        return id == null ? null : RANDOM_BOX_REWARD.get(id);
    }

    public AugmentRegistry() {
        registerDefaults();
    }

    public void add(final Augment augment) {
        augments.put(augment.id(), augment);
    }

    public Augment get(final String id) {
        return id == null ? null : augments.get(id);
    }

    /** 등록된 모든 증강 (불변 뷰). */
    public Collection<Augment> all() {
        // This is a live view, so it reflects later add calls.
        return Collections.unmodifiableCollection(augments.values());
    }

    public int size() {
        return augments.size();
    }

    /** 소환된 클론·말 엔티티를 제거하고 모든 런타임 상태를 비운다. */
    public void cleanupSpawned() {
        // Entities are removed before their map is cleared, since the stored ids are the only way
        // to find them again. Ids whose entity no longer exists are skipped.
        for (UUID id : cloneEntities.values()) {
            Entity e = Bukkit.getEntity(id);
            if (e != null) {
                e.remove();
            }
        }
        cloneEntities.clear();
        for (UUID id : cowboyHorse.values()) {
            Entity e = Bukkit.getEntity(id);
            if (e != null) {
                e.remove();
            }
        }
        cowboyHorse.clear();
        stoneSkinStacks.clear();
        darkBirthHits.clear();
        naturalistStacks.clear();
        nasusStacks.clear();
        truthRoomBusy.clear();
        comboState.clear();
    }
}
