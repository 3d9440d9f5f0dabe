/*
 * Stores each PlayerData as its own YAML file, named by UUID, in a players folder under the plugin
 * data folder. save builds a fresh configuration from the record's copy accessors and writes it.
 * load reads the same keys back into a new PlayerData, rebuilding stack counts and the offer
 * queue, and then clears its dirty flag. Read and write errors are logged, not thrown; load then
 * returns null, which PlayerDataManager treats as having no saved data.
 */
package com.talleren.augmentPvp.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YAML 파일 기반 저장소. 데이터 폴더의 players/<uuid>.yml 형태로 플레이어별 1파일.
 */
public final class YamlDataStorage implements DataStorage {

    private final JavaPlugin plugin;
    private final File folder;

    public YamlDataStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "players");
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("플레이어 데이터 폴더를 생성하지 못했습니다: " + folder.getPath());
        }
    }

    private File fileOf(UUID uuid) {
        return new File(folder, uuid + ".yml");
    }

    @Override
    public PlayerData load(UUID uuid) {
        File file = fileOf(uuid);
        if (!file.exists()) return null;
        try {
            FileConfiguration c = YamlConfiguration.loadConfiguration(file);
            PlayerData data = new PlayerData(uuid, c.getString("name", "unknown"));
            data.setStartTime(c.getLong("start_time", System.currentTimeMillis()));

            if (c.isConfigurationSection("augments")) {
                for (String id : c.getConfigurationSection("augments").getKeys(false)) {
                    // Stacks are rebuilt by repeated increments. A stored 3 gives three
                    // addAugmentStack calls and stacksOf returns 3, while 0 or a negative count
                    // leaves the augment absent. A missing value counts as 1.
                    int stacks = c.getInt("augments." + id, 1);
                    for (int i = 0; i < stacks; i++) data.addAugmentStack(id);
                }
            }
            // These values go straight into the live sets, which does not mark the record dirty.
            for (String id : c.getStringList("offered")) data.offeredAugments().add(id);
            for (int lvl : c.getIntegerList("rewarded_levels")) data.rewardedLevels().add(lvl);

            // 큐: 각 원소는 ","로 조인된 후보 배열
            for (String encoded : c.getStringList("offer_queue")) {
                // enqueueOffer skips empty lists, so an entry that splits to nothing adds no
                // token.
                data.enqueueOffer(splitOffer(encoded));
            }
            // 단일 pending_offer 가 있으면 큐에 1개로 추가 (저장 시에는 offer_queue 로만 기록)
            data.enqueueOffer(c.getStringList("pending_offer"));

            // setStartTime and enqueueOffer marked the record dirty; clearing the flag here makes
            // a freshly loaded record count as unchanged.
            data.clearDirty();
            return data;
        } catch (Exception ex) {
            plugin.getLogger().log(Level.WARNING, "데이터 로드 실패: " + uuid, ex);
            return null;
        }
    }

    @Override
    public void save(PlayerData data) {
        File file = fileOf(data.uuid());
        // Because this starts from an empty configuration, any key not set below, such as
        // pending_offer, is dropped from the file on the next save.
        FileConfiguration c = new YamlConfiguration();
        c.set("name", data.name());
        c.set("start_time", data.startTime());

        for (Map.Entry<String, Integer> entry : data.augmentStacksCopy().entrySet()) {
            c.set("augments." + entry.getKey(), entry.getValue());
        }
        c.set("offered", new ArrayList<>(data.offeredCopy()));
        c.set("rewarded_levels", new ArrayList<>(data.rewardedCopy()));

        // 큐: 각 원소를 ","로 조인한 문자열 리스트로 저장
        List<String> encodedOffers = new ArrayList<>();
        for (List<String> offer : data.offerQueueCopy()) {
            // For example, the candidates [a, b, c] are stored as "a,b,c", and splitOffer turns
            // that back into the same list.
            encodedOffers.add(String.join(",", offer));
        }
        c.set("offer_queue", encodedOffers);

        try {
            c.save(file);
            // The flag is cleared only after a successful write, so a failed save leaves the
            // record dirty for the next saveDirty.
            data.clearDirty();
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "데이터 저장 실패: " + data.uuid(), ex);
        }
    }

    /**
     * Trims each comma-separated part and drops blanks, so " a, ,b" becomes [a, b] and null
     * becomes an empty list.
     */
    private static List<String> splitOffer(String encoded) {
        List<String> ids = new ArrayList<>();
        if (encoded == null) return ids;
        for (String part : encoded.split(",")) {
            String t = part.trim();
            if (!t.isEmpty()) ids.add(t);
        }
        return ids;
    }

    @Override
    public boolean delete(UUID uuid) {
        File file = fileOf(uuid);
        return file.exists() && file.delete();
    }

    @Override
    public int deleteAll() {
        // listFiles returns null when the folder is missing or unreadable, which gives 0; only
        // files that were actually deleted are counted.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return 0;
        int count = 0;
        for (File f : files) {
            if (f.delete()) count++;
        }
        return count;
    }

    @Override
    public void close() {
        // 파일 핸들을 유지하지 않으므로 별도 정리 불필요
    }
}
