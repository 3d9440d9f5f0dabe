/*
 * Keeps one PlayerData per player UUID in a concurrent in-memory map and leaves all disk work to a
 * DataStorage. Entries enter the map only through load(Player) and leave it through unload, delete
 * or deleteAll, while the save methods write cached entries without removing them. shutdown saves
 * every cached entry and then closes the storage, so it should be the last call.
 */
package com.talleren.augmentPvp.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * 플레이어 데이터 인메모리 캐시 + 저장 관리자.
 * 디스크 IO는 storage에 위임한다.
 */
public final class PlayerDataManager {

    private final DataStorage storage;
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerDataManager(DataStorage storage) {
        this.storage = storage;
    }

    /** 캐시에 없으면 저장소에서 로드하고, 저장된 데이터가 없으면 새로 만든다. */
    public PlayerData load(Player player) {
        // computeIfAbsent runs the storage read at most once per UUID, even under concurrent
        // calls. An existing record is given the player's current name, which marks it dirty; a
        // brand-new record starts clean.
        return cache.computeIfAbsent(player.getUniqueId(), uuid -> {
            PlayerData data = storage.load(uuid);
            if (data == null) {
                data = new PlayerData(uuid, player.getName());
            } else {
                data.setName(player.getName());
            }
            return data;
        });
    }

    public PlayerData getIfLoaded(UUID uuid) {
        return cache.get(uuid);
    }

    public void save(UUID uuid) {
        PlayerData data = cache.get(uuid);
        if (data != null) storage.save(data);
    }

    public void unload(UUID uuid) {
        PlayerData data = cache.remove(uuid);
        if (data != null) storage.save(data);
    }

    public void saveAll() {
        for (PlayerData data : cache.values()) {
            storage.save(data);
        }
    }

    /** 단일 플레이어 데이터 통째 삭제 (저장소 + 캐시). */
    public void delete(UUID uuid) {
        // The cache entry is dropped before the file, so a later unload cannot write the deleted
        // record back.
        cache.remove(uuid);
        storage.delete(uuid);
    }

    /** 모든 플레이어 데이터 통째 삭제. */
    public int deleteAll() {
        int count = storage.deleteAll();
        cache.clear();
        return count;
    }

    /** 변경된(dirty) 데이터만 저장. */
    public void saveDirty() {
        for (PlayerData data : cache.values()) {
            if (data.isDirty()) storage.save(data);
        }
    }

    public Map<UUID, PlayerData> cache() { return cache; }

    public void shutdown() {
        saveAll();
        storage.close();
    }
}
