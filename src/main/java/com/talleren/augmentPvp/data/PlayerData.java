package com.talleren.augmentPvp.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 플레이어 1명의 영구 데이터.
 * 저장소에 보존되며, 재접속 시 로드된다.
 *
 * 토큰(보상 증강)은 큐(offerQueue)로 관리되며, 줄 때마다 1개 추가, 한 번 뽑으면 1개 소모.
 */
public final class PlayerData {

    /**
     * uuid is fixed at construction; name can change, and setName marks the data dirty.
     */
    private final UUID uuid;
    private String name;

    /** 보유 증강: augmentId → 스택 수. */
    private final Map<String, Integer> augmentStacks = new LinkedHashMap<>();
    /** 한 번이라도 제시된 증강 ID 집합. */
    private final Set<String> offeredAugments = new HashSet<>();
    /** 보상이 이미 지급된 레벨 집합. */
    private final Set<Integer> rewardedLevels = new HashSet<>();
    /** 보상 후보 배열 리스트의 큐(FIFO). 줄 때마다 1개 추가, 뽑으면 1개 소모. */
    private final List<List<String>> offerQueue = new ArrayList<>();

    /** 측정 시작 시각(ms). */
    private long startTime;

    /** 변경되어 저장이 필요한지 여부. */
    private transient boolean dirty;

    /**
     * startTime defaults to the creation time; the storage overwrites it with the saved value on
     * load.
     */
    public PlayerData(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public UUID uuid() { return uuid; }

    public String name() { return name; }

    public void setName(String name) {
        this.name = name;
        markDirty();
    }

    /**
     * Returns the live map, so edits made through it do not set dirty. The same holds for
     * offeredAugments() and rewardedLevels().
     */
    public Map<String, Integer> augmentStacks() { return augmentStacks; }

    public int stacksOf(String augmentId) {
        return augmentStacks.getOrDefault(augmentId, 0);
    }

    public boolean hasAugment(String augmentId) {
        return augmentStacks.containsKey(augmentId);
    }

    /**
     * Sums stacks, not distinct IDs: {a=2, b=1} gives 3.
     */
    public int totalAugmentCount() {
        int sum = 0;
        for (int v : augmentStacks.values()) sum += v;
        return sum;
    }

    /** 증강 스택을 1 증가. 최초 획득 시 1, 이후 추가 획득 시 가산. */
    public void addAugmentStack(String augmentId) {
        // An absent key starts at 1 and a present key adds 1, so three calls store 3.
        augmentStacks.merge(augmentId, 1, Integer::sum);
        markDirty();
    }

    /** 증강을 통째 제거 (스택 전체). */
    public void removeAugment(String augmentId) {
        augmentStacks.remove(augmentId);
        markDirty();
    }

    public Set<String> offeredAugments() { return offeredAugments; }

    public Set<Integer> rewardedLevels() { return rewardedLevels; }

    public boolean isLevelRewarded(int level) { return rewardedLevels.contains(level); }

    public void markLevelRewarded(int level) {
        // Only a newly added level marks the data dirty; repeats change nothing.
        if (rewardedLevels.add(level)) markDirty();
    }

    /** 미소모 토큰 개수 = 큐 길이. */
    public int pendingTokens() { return offerQueue.size(); }

    /** 보상 후보 배열을 큐 끝에 추가 (토큰 1개 지급). */
    public void enqueueOffer(List<String> ids) {
        // Null or empty lists add no token. The list is copied, so later edits by the caller don't
        // change the queued offer.
        if (ids == null || ids.isEmpty()) return;
        offerQueue.add(new ArrayList<>(ids));
        markDirty();
    }

    /** 큐의 선두 배열 복사본 (없으면 빈 리스트). 아직 소모하지 않음. */
    public List<String> frontOffer() {
        return offerQueue.isEmpty() ? List.of() : new ArrayList<>(offerQueue.get(0));
    }

    /** 큐의 선두를 제거 (토큰 1개 소모). 큐가 비어있으면 false. */
    public boolean pollOffer() {
        if (offerQueue.isEmpty()) return false;
        // Index 0 is the oldest entry, which keeps the queue first-in-first-out.
        offerQueue.remove(0);
        markDirty();
        return true;
    }

    /** 큐 전체 복사본 (직렬화용). */
    public List<List<String>> offerQueueCopy() {
        List<List<String>> copy = new ArrayList<>(offerQueue.size());
        for (List<String> o : offerQueue) copy.add(new ArrayList<>(o));
        return copy;
    }

    /** 큐를 통째 비운다. */
    public void clearOffers() {
        if (!offerQueue.isEmpty()) {
            offerQueue.clear();
            markDirty();
        }
    }

    public long startTime() { return startTime; }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        markDirty();
    }

    /** 데이터 초기화. startTime은 현재 시각으로 재설정. */
    public void reset() {
        augmentStacks.clear();
        offeredAugments.clear();
        rewardedLevels.clear();
        // Pending tokens are dropped too; uuid and name are kept.
        offerQueue.clear();
        this.startTime = System.currentTimeMillis();
        markDirty();
    }

    public boolean isDirty() { return dirty; }
    public void markDirty() { this.dirty = true; }
    public void clearDirty() { this.dirty = false; }

    /** 스냅샷 복사 (직렬화용). */
    public Map<String, Integer> augmentStacksCopy() {
        return new LinkedHashMap<>(augmentStacks);
    }

    public Set<String> offeredCopy() { return new HashSet<>(offeredAugments); }

    public Set<Integer> rewardedCopy() { return new HashSet<>(rewardedLevels); }
}
