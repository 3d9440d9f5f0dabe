package com.talleren.augmentPvp.data;

import java.util.UUID;

/**
 * 플레이어 데이터 저장소 추상화.
 */
public interface DataStorage {

    /** 데이터가 없거나 읽지 못하면 null. */
    PlayerData load(UUID uuid);

    /** 단일 데이터 저장. */
    void save(PlayerData data);

    /** 단일 데이터 삭제. 삭제되었으면 true. */
    boolean delete(UUID uuid);

    /** 저장된 모든 플레이어 데이터 삭제. 삭제한 개수를 반환. */
    int deleteAll();

    /** 종료 시 정리. */
    void close();
}
