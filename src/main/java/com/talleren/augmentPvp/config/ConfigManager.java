/*
 * Reads the plugin's config.yml into typed fields and serves them through getters, so other code
 * does not look up YAML paths itself. load() must run before any getter: until then the object
 * fields are null, and calls such as isWorldEnabled or isRewardLevel would throw
 * NullPointerException. Most numbers are raised to a floor with Math.max, and some values fall
 * back to built-in defaults when the file leaves them out or empty. The rarity and on-death
 * strings are stored raw and converted to enums on each getter call. setCenter is the only method
 * that writes back: it updates the three center fields and saves the file.
 */
package com.talleren.augmentPvp.config;

import com.talleren.augmentPvp.augment.AugmentRarity;
import com.talleren.augmentPvp.game.OnDeath;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Strongly-typed access to {@code config.yml}.
 */
public final class ConfigManager {

    /**
     * Owns the live FileConfiguration that load reads and setCenter writes through.
     */
    private final JavaPlugin plugin;

    private boolean levelRewardsEnabled;
    private String levelMode;
    /**
     * After load this is never empty, because an empty or missing list is replaced by a fixed
     * default list.
     */
    private List<Integer> fixedLevels;
    private int interval;

    private String centerWorld;
    private double centerX;
    private double centerZ;
    private int borderInitialRadius;
    private int borderFinalRadius;
    private int borderWaitSeconds;
    private int borderShrinkSeconds;
    private int borderShrinkStep;
    private int startCountdownSeconds;
    private int gracePeriodSeconds;
    private int minPlayers;
    private int scatterMinSpacing;
    private int closePairCount;
    private int closePairDistance;

    // Augment grants during a game.
    private boolean grantTimeEnabled;
    private int grantTimeIntervalSeconds;
    private String grantTimeRarity;     // "roll" or a rarity name
    private boolean grantStartEnabled;
    private String grantStartRarity;    // "roll" or a rarity name
    private boolean grantKillEnabled;
    private int grantKillPerKills;
    private boolean resetDataOnEnd;
    private boolean pvpOnlyDuringGame;
    private String onDeath;
    private boolean infiniteDurability;
    private boolean antiCampEnabled;
    private int antiCampRevealSeconds;
    private int antiCampWarnSeconds;
    private int antiCampRepeatSeconds;
    private boolean deathmatchEnabled;
    private int deathmatchDelaySeconds;
    private double deathmatchDamage;
    private int deathmatchIntervalSeconds;
    private boolean itemCleanupEnabled;
    private int itemCleanupLifetimeSeconds;
    private int itemCleanupCheckSeconds;

    private double cardDistance;
    private double cardSpacing;
    private int cardDurationSeconds;
    private boolean restrictMovementDuringSelect;
    private double cardFollowDegrees;

    /**
     * An EnumMap keyed by rarity; load puts SILVER, GOLD and PRISM each time, so those three keys
     * are always present after the first load.
     */
    private final Map<AugmentRarity, Double> rarityWeights = new EnumMap<>(AugmentRarity.class);

    private boolean offeredNeverAgain;
    private boolean selectedNeverAgain;
    private boolean allowStackable;

    private boolean pvp;
    private boolean explosiveMiningBreaksBlocks;
    /**
     * Rebuilt as a new set on every load, so names removed from the file stop being protected
     * after a reload.
     */
    private Set<Material> protectedBlocks;
    private boolean particles;
    private boolean sounds;
    private boolean synergyEnabled;
    private int autoSaveSeconds;
    /**
     * An empty set means every world is enabled; see isWorldEnabled.
     */
    private Set<String> enabledWorlds;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Can be called again to reload, because every field is reassigned. Calling it twice gives the
     * same result for the same file.
     */
    public void load() {
        // saveDefaultConfig writes the bundled default file only when none exists yet, so
        // reloadConfig then has a file to read. Edits already made on disk are not overwritten.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration c = plugin.getConfig();

        levelRewardsEnabled = c.getBoolean("level_rewards.enabled", false);
        // Lower-cased so that "Interval" or "INTERVAL" still match the exact "interval" test in
        // isRewardLevel.
        levelMode = c.getString("level_rewards.mode", "fixed").toLowerCase(Locale.ROOT);
        fixedLevels = c.getIntegerList("level_rewards.fixed_levels");
        // An empty list would make fixed mode reward no level at all, so the built-in levels are
        // used instead.
        if (fixedLevels.isEmpty()) {
            fixedLevels = List.of(3, 7, 15, 20, 30, 40, 50);
        }
        // The floor of 1 keeps the level % interval test in isRewardLevel from dividing by zero.
        // For example, a configured 0 or -3 becomes 1, which rewards every positive level.
        interval = Math.max(1, c.getInt("level_rewards.interval", 5));

        centerWorld = c.getString("game.center.world", "world");
        centerX = c.getDouble("game.center.x", 0);
        centerZ = c.getDouble("game.center.z", 0);
        // Each clamp only raises values. For example, an initial_radius of 5 becomes 10 and
        // final_radius 0 becomes 1. No check keeps final below initial.
        borderInitialRadius = Math.max(10, c.getInt("game.border.initial_radius", 250));
        borderFinalRadius = Math.max(1, c.getInt("game.border.final_radius", 20));
        borderWaitSeconds = Math.max(0, c.getInt("game.border.wait_seconds", 20));
        borderShrinkSeconds = Math.max(1, c.getInt("game.border.shrink_seconds", 15));
        borderShrinkStep = Math.max(1, c.getInt("game.border.shrink_step", 30));
        startCountdownSeconds = Math.max(0, c.getInt("game.start_countdown_seconds", 0));
        gracePeriodSeconds = Math.max(0, c.getInt("game.grace_period_seconds", 15));
        minPlayers = Math.max(1, c.getInt("game.min_players", 2));
        scatterMinSpacing = Math.max(0, c.getInt("game.scatter.min_spacing", 30));
        closePairCount = Math.max(0, c.getInt("game.scatter.close_pair_count", 2));
        closePairDistance = Math.max(1, c.getInt("game.scatter.close_pair_distance", 8));

        grantTimeEnabled = c.getBoolean("game.augment_grants.time.enabled", true);
        grantTimeIntervalSeconds = Math.max(10, c.getInt("game.augment_grants.time.interval_seconds", 120));
        // Lower-casing lets "ROLL" match the exact "roll" test in grantTimeRarity. Any other text
        // is kept and resolved to a rarity later.
        grantTimeRarity = c.getString("game.augment_grants.time.rarity", "roll")
                .toLowerCase(Locale.ROOT);
        grantStartEnabled = c.getBoolean("game.augment_grants.on_start.enabled", false);
        grantStartRarity = c.getString("game.augment_grants.on_start.rarity", "roll")
                .toLowerCase(Locale.ROOT);
        grantKillEnabled = c.getBoolean("game.augment_grants.kills.enabled", true);
        grantKillPerKills = Math.max(1, c.getInt("game.augment_grants.kills.per_kills", 2));
        resetDataOnEnd = c.getBoolean("game.reset_data_on_end", true);
        pvpOnlyDuringGame = c.getBoolean("game.pvp_only_during_game", true);
        // Kept as the raw string, without lower-casing. onDeath() converts it on each call, with
        // SPECTATE as the fallback.
        onDeath = c.getString("game.on_death", "spectate");
        infiniteDurability = c.getBoolean("game.infinite_durability", false);
        antiCampEnabled = c.getBoolean("game.anti_camp.enabled", true);
        antiCampRevealSeconds = Math.max(5, c.getInt("game.anti_camp.reveal_seconds", 45));
        antiCampWarnSeconds = Math.max(0, c.getInt("game.anti_camp.warn_seconds", 10));
        antiCampRepeatSeconds = Math.max(0, c.getInt("game.anti_camp.repeat_broadcast_seconds", 15));
        deathmatchEnabled = c.getBoolean("game.deathmatch.enabled", true);
        deathmatchDelaySeconds = Math.max(0, c.getInt("game.deathmatch.delay_seconds", 30));
        // The floor is a double, so a configured 0 or 0.2 becomes 0.5 damage.
        deathmatchDamage = Math.max(0.5, c.getDouble("game.deathmatch.damage", 2.0));
        deathmatchIntervalSeconds = Math.max(1, c.getInt("game.deathmatch.interval_seconds", 1));
        itemCleanupEnabled = c.getBoolean("game.item_cleanup.enabled", true);
        itemCleanupLifetimeSeconds = Math.max(5, c.getInt("game.item_cleanup.lifetime_seconds", 60));
        itemCleanupCheckSeconds = Math.max(1, c.getInt("game.item_cleanup.check_seconds", 5));

        // The card distance, spacing and duration values are read without any clamp, so zero or
        // negative values pass through as they are.
        cardDistance = c.getDouble("cards.distance", 3.0);
        cardSpacing = c.getDouble("cards.spacing", 2.5);
        cardDurationSeconds = c.getInt("cards.duration_seconds", 60);
        restrictMovementDuringSelect = c.getBoolean("cards.restrict_movement", false);
        cardFollowDegrees = Math.max(0, c.getDouble("cards.view_follow_degrees", 55.0));

        // A rarity whose key is missing from the file gets that rarity's own defaultWeight, so the
        // map always holds a number for each of these three.
        rarityWeights.put(AugmentRarity.SILVER,
                c.getDouble("rarity_weights.silver", AugmentRarity.SILVER.defaultWeight()));
        rarityWeights.put(AugmentRarity.GOLD,
                c.getDouble("rarity_weights.gold", AugmentRarity.GOLD.defaultWeight()));
        rarityWeights.put(AugmentRarity.PRISM,
                c.getDouble("rarity_weights.prism", AugmentRarity.PRISM.defaultWeight()));

        offeredNeverAgain = c.getBoolean("duplicate_policy.offered_augments_never_appear_again", true);
        selectedNeverAgain = c.getBoolean("duplicate_policy.selected_augments_never_appear_again", true);
        allowStackable = c.getBoolean("duplicate_policy.allow_stackable_augments", true);

        pvp = c.getBoolean("gameplay.pvp", true);
        explosiveMiningBreaksBlocks = c.getBoolean("gameplay.explosive_mining_breaks_blocks", true);
        particles = c.getBoolean("gameplay.particles", true);
        sounds = c.getBoolean("gameplay.sounds", true);
        synergyEnabled = c.getBoolean("gameplay.synergy_enabled", true);
        autoSaveSeconds = Math.max(30, c.getInt("gameplay.auto_save_seconds", 300));

        protectedBlocks = new HashSet<>();
        List<String> protectedNames = c.getStringList("gameplay.protected_blocks");
        // Only an empty or missing list uses these defaults. An explicitly listed set of names
        // replaces them completely.
        if (protectedNames.isEmpty()) {
            protectedNames = List.of("BEDROCK", "CHEST", "TRAPPED_CHEST", "ENDER_CHEST",
                    "END_PORTAL", "END_PORTAL_FRAME", "SPAWNER", "COMMAND_BLOCK", "BARRIER",
                    "SHULKER_BOX");
        }
        for (String name : protectedNames) {
            // matchMaterial returns null for names it does not recognise. Those names are skipped
            // silently rather than failing the whole load.
            Material m = Material.matchMaterial(name);
            if (m != null) {
                protectedBlocks.add(m);
            }
        }
        // Duplicate world names collapse in the set. A missing key yields an empty list, which
        // means all worlds are enabled.
        enabledWorlds = new HashSet<>(c.getStringList("gameplay.enabled_worlds"));
    }

    // --- level rewards ---
    public boolean levelRewardsEnabled() { return levelRewardsEnabled; }
    public String levelMode() { return levelMode; }
    public List<Integer> fixedLevels() { return fixedLevels; }
    public int interval() { return interval; }

    public String centerWorld() { return centerWorld; }
    public double centerX() { return centerX; }
    public double centerZ() { return centerZ; }

    /**
     * Returns null only when the configured world is not loaded and the server has no worlds at
     * all. Otherwise an unknown world name falls back to the first world in Bukkit.getWorlds().
     */
    public Location centerLocation() {
        World world = Bukkit.getWorld(centerWorld);
        if (world == null) {
            List<World> worlds = Bukkit.getWorlds();
            if (worlds.isEmpty()) return null;
            world = worlds.get(0);
        }
        // Flooring picks the column, and +0.5 centres the location in it. For example, centerX
        // 12.7 gives column 12 and x 12.5, and -3.7 gives column -4. The Y value is one above the
        // highest block, so the location stands on top of it.
        double x = Math.floor(centerX), z = Math.floor(centerZ);
        return new Location(world, x + 0.5, world.getHighestBlockYAt((int) x, (int) z) + 1, z + 0.5);
    }

    /**
     * Updates the in-memory fields first so getters see the new center at once, then writes the
     * same three keys and saves the file. Other keys already in memory are saved along with them,
     * but no other field is reloaded.
     */
    public void setCenter(String world, double x, double z) {
        this.centerWorld = world;
        this.centerX = x;
        this.centerZ = z;
        FileConfiguration c = plugin.getConfig();
        c.set("game.center.world", world);
        c.set("game.center.x", x);
        c.set("game.center.z", z);
        plugin.saveConfig();
    }

    public int borderInitialRadius() { return borderInitialRadius; }
    public int borderFinalRadius() { return borderFinalRadius; }
    public int borderWaitSeconds() { return borderWaitSeconds; }
    public int borderShrinkSeconds() { return borderShrinkSeconds; }
    public int borderShrinkStep() { return borderShrinkStep; }
    public int startCountdownSeconds() { return startCountdownSeconds; }
    public int gracePeriodSeconds() { return gracePeriodSeconds; }
    public int minPlayers() { return minPlayers; }
    public int scatterMinSpacing() { return scatterMinSpacing; }
    public int closePairCount() { return closePairCount; }
    public int closePairDistance() { return closePairDistance; }
    public boolean grantTimeEnabled() { return grantTimeEnabled; }
    public int grantTimeIntervalSeconds() { return grantTimeIntervalSeconds; }
    /** @return null when rolled randomly, otherwise the fixed rarity */
    public AugmentRarity grantTimeRarity() {
        // The null check covers a getter called before load has assigned the field.
        return grantTimeRarity == null || grantTimeRarity.equals("roll")
                ? null : AugmentRarity.fromString(grantTimeRarity, null);
    }
    public boolean grantStartEnabled() { return grantStartEnabled; }
    /** @return null when rolled randomly, otherwise the fixed rarity */
    public AugmentRarity grantStartRarity() {
        return grantStartRarity == null || grantStartRarity.equals("roll")
                ? null : AugmentRarity.fromString(grantStartRarity, null);
    }
    public boolean grantKillEnabled() { return grantKillEnabled; }
    public int grantKillPerKills() { return grantKillPerKills; }
    public boolean resetDataOnEnd() { return resetDataOnEnd; }
    public boolean pvpOnlyDuringGame() { return pvpOnlyDuringGame; }
    /**
     * Parsed again on every call rather than cached, with SPECTATE as the fallback value.
     */
    public OnDeath onDeath() { return OnDeath.fromString(onDeath, OnDeath.SPECTATE); }
    public boolean infiniteDurability() { return infiniteDurability; }
    public boolean antiCampEnabled() { return antiCampEnabled; }
    public int antiCampRevealSeconds() { return antiCampRevealSeconds; }
    public int antiCampWarnSeconds() { return antiCampWarnSeconds; }
    public int antiCampRepeatSeconds() { return antiCampRepeatSeconds; }
    public boolean deathmatchEnabled() { return deathmatchEnabled; }
    public int deathmatchDelaySeconds() { return deathmatchDelaySeconds; }
    public double deathmatchDamage() { return deathmatchDamage; }
    public int deathmatchIntervalSeconds() { return deathmatchIntervalSeconds; }
    public boolean itemCleanupEnabled() { return itemCleanupEnabled; }
    public int itemCleanupLifetimeSeconds() { return itemCleanupLifetimeSeconds; }
    public int itemCleanupCheckSeconds() { return itemCleanupCheckSeconds; }

    // --- cards ---
    public double cardDistance() { return cardDistance; }
    public double cardSpacing() { return cardSpacing; }
    public int cardDurationSeconds() { return cardDurationSeconds; }
    public boolean restrictMovementDuringSelect() { return restrictMovementDuringSelect; }
    public double cardFollowDegrees() { return cardFollowDegrees; }

    // --- rarity ---
    public double rarityWeight(AugmentRarity rarity) {
        // After load all three configured rarities are present. getOrDefault covers any other
        // AugmentRarity constant, or a call before load, by using that rarity's defaultWeight.
        return rarityWeights.getOrDefault(rarity, rarity.defaultWeight());
    }

    // --- duplicate policy ---
    public boolean offeredNeverAgain() { return offeredNeverAgain; }
    public boolean selectedNeverAgain() { return selectedNeverAgain; }
    public boolean allowStackable() { return allowStackable; }

    // --- gameplay ---
    public boolean pvp() { return pvp; }
    public boolean explosiveMiningBreaksBlocks() { return explosiveMiningBreaksBlocks; }
    /**
     * Returns the field's own set, not a copy, so changes made by a caller affect isProtectedBlock
     * until the next load replaces the set.
     */
    public Set<Material> protectedBlocks() { return protectedBlocks; }
    public boolean isProtectedBlock(Material material) { return protectedBlocks.contains(material); }
    public boolean particles() { return particles; }
    public boolean sounds() { return sounds; }
    public boolean synergyEnabled() { return synergyEnabled; }
    public int autoSaveSeconds() { return autoSaveSeconds; }

    public boolean isWorldEnabled(String worldName) {
        // An empty list whitelists everything. For example, with no enabled_worlds configured any
        // name returns true, while with ["arena"] only "arena" does.
        return enabledWorlds.isEmpty() || enabledWorlds.contains(worldName);
    }

    /**
     * Any mode other than "interval", including unknown text, uses the fixed list. With the
     * default list, level 15 returns true and level 16 false.
     */
    public boolean isRewardLevel(int level) {
        if ("interval".equals(levelMode)) {
            // The level > 0 test stops level 0 from counting, since 0 % interval is 0. With
            // interval 5, levels 5 and 10 return true and 7 returns false.
            return level > 0 && level % interval == 0;
        }
        return fixedLevels.contains(level);
    }
}
