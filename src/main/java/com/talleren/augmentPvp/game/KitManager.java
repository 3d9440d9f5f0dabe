package com.talleren.augmentPvp.game;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 게임 시작 키트 — 데이터 폴더의 {@code kit.yml} 을 읽어 참가자 인벤토리를 그 키트로 바꾼다.
 */
public final class KitManager {

    private final JavaPlugin plugin;

    /** Values from the most recent load(): items in file order, and null for an empty armour slot. */
    private final Map<Material, Integer> items = new LinkedHashMap<>();
    private Material helmet;
    private Material chestplate;
    private Material leggings;
    private Material boots;

    public KitManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** 번들 kit.yml 이 없으면 데이터 폴더에 쓰고, 디스크 사본을 다시 읽는다. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "kit.yml");
        if (!file.exists()) {
            plugin.saveResource("kit.yml", false);
        }
        FileConfiguration c = YamlConfiguration.loadConfiguration(file);

        items.clear();
        ConfigurationSection section = c.getConfigurationSection("items");
        if (section != null) {
            // Each entry is MATERIAL: amount; an amount below 1 drops the entry.
            for (String name : section.getKeys(false)) {
                Material material = material(name);
                int amount = section.getInt(name, 1);
                if (material != null && amount > 0) items.put(material, amount);
            }
        }
        helmet = material(c.getString("armor.helmet"));
        chestplate = material(c.getString("armor.chestplate"));
        leggings = material(c.getString("armor.leggings"));
        boots = material(c.getString("armor.boots"));
    }

    /** 인벤토리(갑옷 포함)를 비우고 키트를 새 아이템으로 지급한다. */
    public void apply(Player player) {
        PlayerInventory inv = player.getInventory();
        inv.clear();
        for (Map.Entry<Material, Integer> entry : items.entrySet()) {
            inv.addItem(new ItemStack(entry.getKey(), entry.getValue()));
        }
        if (helmet != null) inv.setHelmet(new ItemStack(helmet));
        if (chestplate != null) inv.setChestplate(new ItemStack(chestplate));
        if (leggings != null) inv.setLeggings(new ItemStack(leggings));
        if (boots != null) inv.setBoots(new ItemStack(boots));
    }

    /** A blank name gives null quietly; an unknown one gives null with a warning. */
    private Material material(String name) {
        if (name == null || name.isBlank()) return null;
        Material material = Material.matchMaterial(name);
        if (material == null) {
            plugin.getLogger().warning("kit.yml 의 알 수 없는 아이템: " + name);
        }
        return material;
    }
}
