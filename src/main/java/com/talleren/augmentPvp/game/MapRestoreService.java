package com.talleren.augmentPvp.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 게임 중 월드에 가해진 변경을 기록해 게임 종료 시 원상복구한다.
 *
 * 동작:
 *  1) begin() 로 기록 시작.
 *  2) record(Location, BlockData) 로 각 블록의 변경 직전 원본 상태를 저장.
 *     (같은 위치를 여러 번 건드려도 '최초 원본'만 유지 → 최종 상태가 시작 시 맵 상태와 일치)
 *  3) restoreAll() 로 모든 변경 블록을 원본 BlockData 로 되돌린다.
 *     → setBlockData(원본, false) 는 물리 갱신을 하지 않아 연쇄 반응이 없다.
 *     → 변경이 많으면 틱당 예산(perTick)으로 분할 적용한다.
 */
public final class MapRestoreService {

    private final JavaPlugin plugin;

    /** 첫 기록 시점의 원본 BlockData (최초 기록만 유지). */
    private final Map<Location, BlockData> originals = new LinkedHashMap<>();

    /** 게임 중 소환된 엔티티. 블록 복구로는 사라지지 않으니 종료 시 직접 제거. */
    private final Set<UUID> spawnedEntities = new LinkedHashSet<>();

    /**
     * Stays false until begin(), so record calls before begin() or after restoreAll() are ignored.
     */
    private boolean tracking;

    public MapRestoreService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** 게임 시작 시 호출. 추적을 켜고 이전 기록을 비운다. */
    public void begin() {
        originals.clear();
        spawnedEntities.clear();
        tracking = true;
    }

    public boolean isTracking() {
        return tracking;
    }

    /** 변경 직전 블록의 원본 상태를 기록. */
    public void record(Block block) {
        if (!tracking) return;
        record(block.getLocation(), block.getBlockData());
    }

    /** 이 위치의 원본 BlockData 를 기록한다. 이미 기록된 위치면 최초 원본을 유지. */
    public void record(Location loc, BlockData original) {
        if (!tracking) return;
        // Keys match only when every Location field is equal, so positions must be block locations
        // for repeat changes to keep the first original.
        originals.putIfAbsent(loc, original);
    }

    /** 게임 중 소환된 엔티티(제거 대상)를 기록한다. */
    public void recordEntity(Entity entity) {
        if (!tracking || entity == null) return;
        spawnedEntities.add(entity.getUniqueId());
    }

    public int pendingCount() {
        return originals.size();
    }

    /**
     * 기록된 모든 블록을 원본으로 복구하고 추적을 종료한다.
     * 호출 후 originals 는 비워진다.
     */
    public void restoreAll() {
        // Tracking stops first, so nothing recorded from here on is kept until the next begin().
        tracking = false;

        // 1) 소환된 엔티티 제거. 플레이어는 제외.
        removeSpawnedEntities();

        if (originals.isEmpty()) return;

        // The entries are copied before clearing, so the staged restore works on its own list. A
        // begin() during it clears only the new records.
        List<Map.Entry<Location, BlockData>> entries = new ArrayList<>(originals.entrySet());
        originals.clear();

        // Blocks applied per tick. For example, 50,000 entries run as 20,000, 20,000 and 10,000
        // over three ticks, starting one tick later.
        int perTick = 20000;
        // Up to perTick entries are applied synchronously inside this call.
        if (entries.size() <= perTick) {
            // 적은 양은 즉시 일괄 적용
            for (Map.Entry<Location, BlockData> e : entries) applyOne(e);
            return;
        }

        // 많은 양은 틱 예산 분할 적용 (1틱 렉 방지)
        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                int end = Math.min(index + perTick, entries.size());
                while (index < end) {
                    applyOne(entries.get(index));
                    index++;
                }
                if (index >= entries.size()) {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private static void applyOne(Map.Entry<Location, BlockData> e) {
        e.getKey().getBlock().setBlockData(e.getValue(), false);
    }

    /** 기록된 소환 엔티티를 종료 시 제거한다(플레이어 제외, 이미 사라진 것은 생략). */
    private void removeSpawnedEntities() {
        for (UUID id : spawnedEntities) {
            Entity e = Bukkit.getEntity(id);
            // A null result means the entity no longer exists or is not loaded, so it is skipped.
            // Players are never removed even if recorded.
            if (e == null || e instanceof Player) continue;
            e.remove();
        }
        spawnedEntities.clear();
    }
}
