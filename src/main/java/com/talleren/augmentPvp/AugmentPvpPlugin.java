/*
 * Boots and tears down the augment PvP plugin and serves as the AugmentServices that augment hooks
 * receive. onEnable loads config and messages, then builds each manager in dependency order,
 * passing earlier managers into later constructors. Only after every field is set does it register
 * listeners, bind the command and start the repeating tasks, all of which read those fields.
 * reload re-reads settings and kits and recalculates stats for online players. onDisable undoes
 * enable in a fixed order.
 */
package com.talleren.augmentPvp;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentRegistry;
import com.talleren.augmentPvp.augment.AugmentServices;
import com.talleren.augmentPvp.command.AdminCommand;
import com.talleren.augmentPvp.command.AugmentCommand;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.data.YamlDataStorage;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.display.CardKeys;
import com.talleren.augmentPvp.display.SidebarManager;
import com.talleren.augmentPvp.display.TabListManager;
import com.talleren.augmentPvp.game.GameManager;
import com.talleren.augmentPvp.game.KitManager;
import com.talleren.augmentPvp.game.MapRestoreService;
import com.talleren.augmentPvp.listener.CardClickListener;
import com.talleren.augmentPvp.listener.CombatListener;
import com.talleren.augmentPvp.listener.GameListener;
import com.talleren.augmentPvp.listener.ItemProtectionListener;
import com.talleren.augmentPvp.listener.LevelListener;
import com.talleren.augmentPvp.listener.LobbyProtectionListener;
import com.talleren.augmentPvp.listener.MapRestoreListener;
import com.talleren.augmentPvp.listener.MiningListener;
import com.talleren.augmentPvp.listener.PlayerListener;
import com.talleren.augmentPvp.listener.QuickChooseListener;
import com.talleren.augmentPvp.listener.SpecialAugmentListener;
import com.talleren.augmentPvp.synergy.SynergyManager;
import com.talleren.augmentPvp.util.CooldownManager;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class AugmentPvpPlugin extends JavaPlugin implements AugmentServices {
    private ConfigManager configManager;
    private MessageManager messageManager;
    private CooldownManager cooldownManager;
    private PlayerDataManager dataManager;
    private AugmentRegistry registry;
    private SynergyManager synergyManager;
    private AugmentManager augmentManager;
    private CardDisplayManager cardManager;
    private CardKeys cardKeys;
    private KitManager kitManager;
    private GameManager gameManager;
    private MapRestoreService mapRestoreService;
    private TabListManager tabListManager;
    private SidebarManager sidebarManager;

    @Override
    public void onEnable() {
        // Both are constructed before either is loaded, and both are loaded before any other
        // manager exists, so every later constructor and listener sees loaded settings and
        // messages.
        configManager = new ConfigManager(this);
        messageManager = new MessageManager(this);
        configManager.load();
        messageManager.load();

        cooldownManager = new CooldownManager();
        dataManager = new PlayerDataManager(new YamlDataStorage(this));
        registry = new AugmentRegistry();
        // The synergy manager and the augment manager are handed the same registry instance, so
        // both work from one set of registered augments.
        synergyManager = new SynergyManager(registry);
        augmentManager = new AugmentManager(this, configManager, registry, synergyManager, dataManager);
        cardKeys = new CardKeys(this);
        cardManager = new CardDisplayManager(this, configManager, messageManager, augmentManager, dataManager, cardKeys);
        kitManager = new KitManager(this);
        // Kits are loaded here, before the kit manager is passed to the game manager.
        kitManager.load();
        mapRestoreService = new MapRestoreService(this);
        // The game manager is built after every manager it takes, namely the plugin plus eight
        // managers and services created above.
        gameManager = new GameManager(this, configManager, messageManager, dataManager, augmentManager, cardManager,
                kitManager, cooldownManager, mapRestoreService);

        // The tab list and sidebar managers come after the game manager because they take it or
        // managers built before it.
        tabListManager = new TabListManager(this, gameManager, dataManager);
        sidebarManager = new SidebarManager(this, augmentManager, dataManager);

        // Listeners, the command and scheduled tasks all capture the manager fields, so this call
        // order must stay after every assignment above.
        registerListeners();
        registerCommands();
        scheduleTasks();

        // Start the game clock, then remove leftover card entities.
        gameManager.startClock();
        // The returned count of leftover entities is only logged when positive.
        int removed = cardManager.cleanupGhostEntities();
        if (removed > 0) {
            getLogger().info("남은 카드 엔티티 " + removed + "개를 정리했습니다.");
        }

        // Apply augment stats to any players that are already online.
        for (Player player : getServer().getOnlinePlayers()) {
            // load is used rather than getIfLoaded, so players already online when the plugin
            // enables, as after a server reload, get their data loaded and stats applied without a
            // join.
            augmentManager.recalculate(player, dataManager.load(player));
        }

        getLogger().info("증강 PvP 활성화 완료 - 증강 " + registry.size() + "개 로드됨.");
    }

    @Override
    public void onDisable() {
        // The null checks let shutdown run even if onEnable failed before assigning a field. The
        // game stops first, then active card displays are removed and leftover card entities
        // swept, and the data manager shuts down last.
        if (gameManager != null) gameManager.shutdown();
        if (cardManager != null) {
            cardManager.removeAllActive();
            cardManager.cleanupGhostEntities();
        }
        if (dataManager != null) dataManager.shutdown();
        getLogger().info("증강 PvP 비활성화 완료.");
    }

    private void registerListeners() {
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerListener(this, configManager, augmentManager, dataManager, cardManager, gameManager), this);
        pm.registerEvents(new LevelListener(configManager, messageManager, dataManager, cardManager, gameManager), this);
        pm.registerEvents(new CombatListener(augmentManager, configManager, dataManager, gameManager), this);
        pm.registerEvents(new MiningListener(augmentManager, dataManager), this);
        pm.registerEvents(new CardClickListener(cardManager, cardKeys), this);
        pm.registerEvents(new QuickChooseListener(cardManager, dataManager), this);
        pm.registerEvents(new SpecialAugmentListener(this, dataManager, cooldownManager), this);
        pm.registerEvents(new GameListener(gameManager, augmentManager, dataManager), this);
        pm.registerEvents(new LobbyProtectionListener(gameManager, configManager), this);
        pm.registerEvents(new MapRestoreListener(mapRestoreService, configManager), this);
        pm.registerEvents(new ItemProtectionListener(gameManager, configManager), this);
    }

    private void registerCommands() {
        // The admin handler is built first because the main command takes it, and reload is passed
        // as a method reference so the command can trigger a full reload.
        AdminCommand admin = new AdminCommand(messageManager, dataManager, augmentManager, cardManager, gameManager);
        AugmentCommand command = new AugmentCommand(messageManager, dataManager, augmentManager, cardManager, admin,
                configManager, gameManager, this::reload);
        // getCommand returns null when the command is missing from plugin.yml; the plugin then
        // keeps running with only a warning and no command.
        PluginCommand cmd = getCommand("augment");
        if (cmd != null) {
            cmd.setExecutor(command);
            cmd.setTabCompleter(command);
        } else {
            getLogger().warning("plugin.yml 에 'augment' 명령어가 정의되지 않았습니다.");
        }
    }

    /**
     * All delays and periods are in server ticks, 20 per second; for example the card tick starts
     * after 1 second and runs every 2 ticks, ten times a second.
     */
    private void scheduleTasks() {
        // Card display tick.
        getServer().getScheduler().runTaskTimer(this, () -> cardManager.tick(), 20L, 2L);

        // Per-second augment ticks.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                // Dead and spectator players get no augment tick; the task starts after 40 ticks
                // and repeats every 20.
                if (!player.isDead() && player.getGameMode() != GameMode.SPECTATOR) {
                    augmentManager.dispatchTick(player);
                }
            }
        }, 40L, 20L);

        // Every 10s, re-apply each non-spectator player's managed potion effects.
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : getServer().getOnlinePlayers()) {
                if (player.getGameMode() == GameMode.SPECTATOR) continue;
                // getIfLoaded never loads data, so players whose data is not yet loaded are
                // skipped for this 10-second cycle.
                PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
                if (data != null) augmentManager.refreshManagedPotions(player, data);
            }
        }, 100L, 200L);

        // Tab list, sidebar and pending-token action bar refresh.
        getServer().getScheduler().runTaskTimer(this, () -> {
            // Tab list, sidebar and pending-token action bars refresh together once a second,
            // starting after 3 seconds.
            tabListManager.tick();
            sidebarManager.tick();
            updatePendingActionBars();
        }, 60L, 20L);

        // Seconds are converted to ticks, e.g. 300 seconds gives 6000 ticks; the same value is the
        // initial delay, so the first save runs one full interval after enable.
        long autoSaveTicks = configManager.autoSaveSeconds() * 20L;
        getServer().getScheduler().runTaskTimer(this, () -> dataManager.saveDirty(), autoSaveTicks, autoSaveTicks);
    }

    /**
     * Runs each second from the display task and resends the action bar every time, so it stays
     * visible while tokens are pending. Players with an active card display or unloaded data are
     * skipped; otherwise a positive pending-token count is sent as the amount placeholder.
     */
    private void updatePendingActionBars() {
        for (Player player : getServer().getOnlinePlayers()) {
            // Skip players with an active card display.
            if (cardManager.hasActive(player.getUniqueId())) continue;
            PlayerData data = dataManager.getIfLoaded(player.getUniqueId());
            if (data != null && data.pendingTokens() > 0) {
                player.sendActionBar(messageManager.get("card.pending_actionbar",
                        MessageManager.ph("amount", String.valueOf(data.pendingTokens()))));
            }
        }
    }

    /** Reloads config/messages/kits and re-applies all player stats. */
    public void reload() {
        // Config, messages and kits are re-read before the recalculation loop, so recalculated
        // stats use the new settings.
        configManager.load();
        messageManager.load();
        kitManager.load();
        for (Player player : getServer().getOnlinePlayers()) {
            augmentManager.recalculate(player, dataManager.load(player));
        }
        getLogger().info("설정을 다시 불러왔습니다.");
    }

    // ---- AugmentServices ----
    @Override public JavaPlugin plugin() { return this; }
    /**
     * These accessors let augment hooks read shared state through AugmentServices without holding
     * the managers themselves.
     */
    @Override public CooldownManager cooldowns() { return cooldownManager; }
    @Override public boolean particlesEnabled() { return configManager.particles(); }
    @Override public boolean soundsEnabled() { return configManager.sounds(); }
    @Override public boolean explosiveMiningBreaksBlocks() { return configManager.explosiveMiningBreaksBlocks(); }
    @Override public boolean isProtectedBlock(Material material) { return configManager.isProtectedBlock(material); }
    /**
     * Reports PvP as disallowed while the game manager is still unassigned, e.g. if a hook runs
     * before or after a failed enable.
     */
    @Override public boolean pvpAllowed() { return gameManager != null && gameManager.isPvpAllowed(); }
}
