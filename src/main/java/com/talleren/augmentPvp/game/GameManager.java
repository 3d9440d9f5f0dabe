package com.talleren.augmentPvp.game;

import static com.talleren.augmentPvp.config.MessageManager.ph;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentTag;
import com.talleren.augmentPvp.config.ConfigManager;
import com.talleren.augmentPvp.config.MessageManager;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.display.CardDisplayManager;
import com.talleren.augmentPvp.game.event.GameEndEvent;
import com.talleren.augmentPvp.game.event.GameStartEvent;
import com.talleren.augmentPvp.game.event.PlayerEliminatedEvent;
import com.talleren.augmentPvp.util.CooldownManager;
import com.talleren.augmentPvp.util.TextUtil;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * 배틀로얄 한 판의 전체 라이프사이클을 총괄하는 컨트롤러입니다. 대기 → 카운트다운 → 진행 → 보더 수축 → 데스매치 → 종료 순서의 상태 전이와, 그
 * 안에서의 참가자 추적, 매초 진행되는 게임 시계를 담당합니다.
 *
 * <h2>스레드 안전성</h2>
 *
 * <p>모든 상태 변경은 Bukkit 서버 스레드에서만 이루어집니다. 메인 클락은 스케줄러의 반복 태스크로 1초 주기로 호출되므로 역시 서버 스레드
 * 위에서 실행됩니다. 따라서 내부 가변 collection은 동기화 없이 사용합니다.
 *
 * <h2>생명주기</h2>
 *
 * <pre>
 *  LOBBY ──start()──▶ STARTING(카운트다운) ──beginActive()──▶ ACTIVE
 *     ▲                                                         │
 *     │                                            (탈락 누적) │
 *  ENDING ◀──endGame()── 우승자 판정 ◀──────────────────────────┘
 * </pre>
 */
public final class GameManager {

    // ── 의존성 ────────────────────────────────────────────────────
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final MessageManager messages;
    private final PlayerDataManager dataManager;
    private final AugmentManager augmentManager;
    private final CardDisplayManager cards;
    private final KitManager kits;
    private final CooldownManager cooldowns;
    private final ScatterService scatter;
    private final GrantController grants;
    private final MapRestoreService mapRestore;

    // ── 상태 ──────────────────────────────────────────────────────
    private GameState state = GameState.LOBBY;

    /** 이번 판에 참가한 전체 인원(불변에 가깝게 유지). */
    private final Set<UUID> participants = new HashSet<>();
    /** 현재 생존자. 탈락 시 제거됩니다. */
    private final Set<UUID> alive = new HashSet<>();
    /** 생존자별 누적 킬 수. 킬 보급 임계(N킬마다) 판정에 사용합니다. */
    private final Map<UUID, Integer> killCounts = new HashMap<>();
    /** 게임 전체에서 올린 킬 수(누적, 탈락 후에도 유지) — 종료 시 결산에 씁니다. */
    private final Map<UUID, Integer> killTally = new HashMap<>();
    /** 탈락 순서(먼저 탈락한 사람이 앞). 결산 시 순위 결정에 씁니다. */
    private final List<UUID> eliminationOrder = new ArrayList<>();
    /** 결산 탈락한 플레이어의 증강 스냅샷 — 탈락 시 PlayerData가 reset되기 전에 저장합니다. */
    private final Map<UUID, Map<String, Integer>> augmentSnapshots = new HashMap<>();
    /** 안티 캠프: 플레이어별 "위치 미공개" 누적 초. 일정 시간 넘으면 위치를 전체 공개합니다. */
    private final Map<UUID, Integer> hideSeconds = new HashMap<>();
    /** 안티 캠프: 현재 위치가 전체에 공개된 플레이어(글로잉 적용 중). */
    private final Set<UUID> revealed = new HashSet<>();
    /** 빌드 모드를 토글로 켠 플레이어 집합입니다. 이 안에 든 플레이어는 건축 검사를 우회(bypass)합니다. */
    private final Set<UUID> buildBypass = new HashSet<>();

    /** 자기장이 완전히 다 줄어든 시점(ACTIVE 초). -1이면 아직. 데스매치 대기의 기준입니다. */
    private int borderDoneSecond = -1;
    /** 데스매치 안내·지속 피해 시작을 아직 안 보냈으면 false. */
    private boolean deathmatchAnnounced;

    /**
     * 리스폰을 기다리는 탈락자의 사망 좌표입니다. {@link #handleDeath}에서 저장하고 {@link #handleRespawn}에서 리스폰 위치로 쓰며,
     * 소비하면 항목을 제거합니다.
     */
    private final Map<UUID, Location> deathLocations = new HashMap<>();

    /** 원복할 게임 월드의 시간 순환(ADVANCE_TIME) 원래 값(null=미기록). */
    private Boolean savedDaylightCycle;

    /** 테스트 모드 게임 여부. 참인 동안은 단독 생존도 우승으로 선언하지 않습니다(스탭이 강제 종료할 때까지 진행). */
    private boolean testMode;

    /** 카운트다운 남은 초. */
    private int countdown;
    /** 평화시간을 포함한 진행 초. 보더 페이즈·보급 타이머의 기준입니다. */
    private int activeSeconds;
    /** 게임이 진행되는 월드(보더가 걸리는 곳). 시작 시 센터 위치에서 결정합니다. */
    private World gameWorld;
    /**
     * Null until the first start(). Code that reads it without a null check runs only in ACTIVE.
     */
    private BorderController border;

    /** 참가자에게 보여주는 상단 보스바. 게임 중에만 표시하고 종료 시 숨깁니다. */
    private final BossBar bossBar =
            BossBar.bossBar(Component.empty(), 1f, BossBar.Color.GREEN, BossBar.Overlay.PROGRESS);

    /** 매 1초마다 onSecond()를 호출하는 단일 메인 클락 태스크. */
    private BukkitTask clockTask;

    /**
     * @param plugin          플러그인 인스턴스(스케줄러 등 서버 접근)
     * @param config          게임 설정 접근자
     * @param messages        플러그인 메시지 접근자
     * @param dataManager     플레이어 데이터(증강 스택 결산 조회용)
     * @param augmentManager  증강 효과/이벤트 파이프라인(킬 디스패치·효과 정리)
     * @param cards           증강 카드 지급·정리용
     * @param kits            게임 시작 시 지급할 기본 키트
     * @param cooldowns       참가자 쿨다운을 게임 단위로 초기화하기 위함
     * @param mapRestore      게임 중 변경된 맵을 게임 시작 전 상태로 되돌립니다
     */
    public GameManager(
            JavaPlugin plugin,
            ConfigManager config,
            MessageManager messages,
            PlayerDataManager dataManager,
            AugmentManager augmentManager,
            CardDisplayManager cards,
            KitManager kits,
            CooldownManager cooldowns,
            MapRestoreService mapRestore) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.dataManager = dataManager;
        this.augmentManager = augmentManager;
        this.cards = cards;
        this.kits = kits;
        this.cooldowns = cooldowns;
        // ScatterService and GrantController are built and owned here rather than passed in.
        this.scatter = new ScatterService(config);
        this.grants = new GrantController(augmentManager, cards);
        this.mapRestore = mapRestore;
    }

    /**
     * 매 초마다 {@link #onSecond()}를 호출하는 메인 클락을 시작합니다. 플러그인 로딩 직후 한 번만 호출하세요. 이미 돌고 있다면 멱등적으로
     * 무시합니다.
     */
    public void startClock() {
        // A second call returns here, so at most one clock task ever runs.
        if (clockTask != null) return;
        clockTask =
                plugin.getServer().getScheduler()
                        .runTaskTimer(
                                plugin,
                                this::onSecond,
                                20L,
                                20L); // 1초 후 시작, 이후 20틱(=1초)마다 반복
        // 게임 시작 전에도 시간이 흐르지 않도록 월드의 시간을 멈춰 둡니다.
        refreshLobbyWorldRules();
    }

    // ── 상태 질의 ─────────────────────────────────────────────────

    /** 현재 게임 상태. */
    public GameState state() {
        return state;
    }

    /** 본게임(ACTIVE) 진행 중 여부. 시작 카운트다운은 포함하지 않습니다. */
    public boolean isActive() {
        return state == GameState.ACTIVE;
    }

    /** 해당 플레이어가 이번 판 참가자인가(생존 여부와 무관). */
    public boolean isParticipant(UUID uuid) {
        return participants.contains(uuid);
    }

    /** 해당 플레이어가 아직 생존한 참가자인가. */
    public boolean isAlive(UUID uuid) {
        return alive.contains(uuid);
    }

    /** 게임이 시작됐거나 시작 카운트다운 중인가(즉 게임이 진행/준비 중인가). 관전 허용 등의 판정에 씁니다. */
    public boolean isRunning() {
        return state == GameState.STARTING || state == GameState.ACTIVE;
    }

    /** 아직 본게임이 시작되지 않은 대기 단계인가({@link GameState#LOBBY} 또는 {@link GameState#STARTING}). */
    public boolean isPreGame() {
        return state == GameState.LOBBY || state == GameState.STARTING;
    }

    /** 해당 플레이어가 건축 검사 우회(빌드 모드)를 켰는가. */
    public boolean canBuildBypass(UUID uuid) {
        return buildBypass.contains(uuid);
    }

    /**
     * 빌드 모드를 토글합니다. 켜면 게임 중에도 이 플레이어는 건축 검사를 우회합니다.
     *
     * @return 바뀌어 최종적으로 켜졌으면 true, 꺼졌으면 false
     */
    public boolean toggleBuildBypass(UUID uuid) {
        // Set.remove reports whether the entry was present, so one lookup both turns the mode off
        // and decides the result.
        if (buildBypass.remove(uuid)) return false;
        buildBypass.add(uuid);
        return true;
    }

    /** 테스트 모드 게임 중인가(우승자 미선언). 대기 화면·스코어보드 표시용. */
    public boolean isTestMode() {
        return testMode;
    }

    /** 현재 생존자 인원. HUD의 "생존 N/M"에 씁니다. */
    public int aliveCount() {
        return alive.size();
    }

    /** 이번 판 참가자 총원. HUD의 "생존 N/M"에 씁니다. */
    public int participantCount() {
        return participants.size();
    }

    /**
     * PvP(플레이어 간 상호 공격)가 허용된 상태인가? — 진행 중에는 config에서 PvP가 켜져 있고 평화시간이 지난 경우에만 true. 게임 밖에서는
     * pvpOnlyDuringGame이 꺼져 있고 PvP가 켜진 경우에만 true.
     */
    public boolean isPvpAllowed() {
        if (state != GameState.ACTIVE) {
            // 게임 밖: pvpOnlyDuringGame이면 PvP 금지,
            // 아니면 config pvp를 따릅니다.
            return !config.pvpOnlyDuringGame() && config.pvp();
        }
        if (!config.pvp()) return false;
        // Equal counts as over, so with grace 30 PvP is allowed from activeSeconds 30, the same
        // tick that announces it.
        return activeSeconds >= config.gracePeriodSeconds();
    }

    /** 본게임(ACTIVE) 중 아직 평화시간이 끝나지 않았는가. */
    public boolean isGracePeriod() {
        return state == GameState.ACTIVE && activeSeconds < config.gracePeriodSeconds();
    }

    /** 카운트다운(STARTING) 중 이동을 막아야 하는 참가자인가. */
    public boolean isMovementFrozen(UUID uuid) {
        // 카운트다운 동안만 이동을 막고, 대전(ACTIVE)이 시작되면 즉시 풉니다.
        return state == GameState.STARTING && participants.contains(uuid);
    }

    // ── 게임 시작 ─────────────────────────────────────────────────

    /**
     * 일반 배틀로얄을 시작합니다. 대기 상태이고 조건(중심 위치 설정, 최소 인원)을 만족해야 합니다.
     *
     * @param initiator 시작자(피드백 전송 대상). 콘솔도 가능.
     * @return 시작 성공 시 true
     */
    public boolean start(CommandSender initiator) {
        return start(initiator, false);
    }

    /**
     * 배틀로얄을 시작합니다.
     *
     * <p>요약 흐름: (1) 대기 상태·센터 위치·관전자 제외 참가 인원 수집·최소 인원을 검증 → (2) 참가자 상태 초기화 및 스캐터 배치 →
     * (3) 보더 대기/수축 컨트롤러 구성 → (4) {@link #countdown} 초 카운트다운(이동 동결) 진입 → 1초 틱에서 0이 되면 {@link
     * #beginActive()}로 전투 개시.
     *
     * @param testMode true면 최소 인원을 1명으로 완화하고, 전원이 죽어도 우승자를 선언하지 않습니다(테스트용).
     * @return 시작 성공 시 true
     */
    public boolean start(CommandSender initiator, boolean testMode) {
        if (state != GameState.LOBBY) {
            initiator.sendMessage(messages.prefixed("game.already_running"));
            return false;
        }
        Location center = config.centerLocation();
        if (center == null || center.getWorld() == null) {
            initiator.sendMessage(messages.prefixed("game.no_world"));
            return false;
        }
        gameWorld = center.getWorld();

        // 참가 인원 수집: 스펙테이터는 항상 제외합니다. 테스트 모드가 아니면 크리에이티브도 제외합니다.
        List<Player> players = new ArrayList<>();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            if (p.getGameMode() == GameMode.SPECTATOR) continue;
            if (!testMode && p.getGameMode() == GameMode.CREATIVE) continue;
            players.add(p);
        }
        // 테스트 모드는 최소 인원을 1명으로 완화합니다.
        int minPlayers = testMode ? 1 : config.minPlayers();
        // Test mode only needs one player; otherwise minPlayers applies. For example, minPlayers 2
        // with one eligible player fails outside test mode.
        if (players.isEmpty() || (!testMode && players.size() < config.minPlayers())) {
            initiator.sendMessage(
                    messages.prefixed(
                            "game.need_players",
                            ph("min", String.valueOf(minPlayers)),
                            ph("count", String.valueOf(players.size()))));
            return false;
        }

        this.testMode = testMode;

        // 상태 초기화
        participants.clear();
        alive.clear();
        killCounts.clear();
        killTally.clear();
        eliminationOrder.clear();
        augmentSnapshots.clear();
        hideSeconds.clear();
        revealed.clear();
        borderDoneSecond = -1;
        deathmatchAnnounced = false;
        for (Player p : players) {
            participants.add(p.getUniqueId());
            alive.add(p.getUniqueId());
        }

        // 산개 배치 계산 후 각자 텔레포트
        Map<UUID, Location> spawns = scatter.computeScatter(players, center);
        for (Player p : players) {
            preparePlayer(p);
            var loc = spawns.get(p.getUniqueId());
            if (loc != null) p.teleport(loc);
            // 카운트다운 동안 무적
            p.setInvulnerable(true);
            p.showBossBar(bossBar);
        }

        // 보더 세팅
        border =
                new BorderController(
                        config,
                        gameWorld,
                        new BorderController.Effects() {
                            @Override
                            public void onShrinkStart(int newRadius, int duration) {
                                broadcast(
                                        "game.border_shrink",
                                        ph("radius", String.valueOf(newRadius)),
                                        ph("duration", String.valueOf(duration)));
                                for (Player p : onlineParticipants())
                                    p.playSound(
                                            p.getLocation(),
                                            Sound.BLOCK_BEACON_DEACTIVATE,
                                            0.8f,
                                            0.8f);
                            }

                            @Override
                            public void onFinal() {
                                broadcast("game.border_final");
                                for (Player p : onlineParticipants())
                                    p.playSound(
                                            p.getLocation(),
                                            Sound.BLOCK_BEACON_DEACTIVATE,
                                            0.9f,
                                            0.5f);
                            }
                        });
        border.init();

        // 맵 복원 기록 시작.
        mapRestore.begin();
        state = GameState.STARTING;
        countdown = config.startCountdownSeconds();
        activeSeconds = 0;
        // With a zero countdown, no start message is sent and the game begins on the next tick.
        if (countdown > 0) broadcast("game.starting", ph("seconds", String.valueOf(countdown)));
        if (testMode) broadcast("game.test_start");
        return true;
    }

    /** 참가자 1명을 깨끗한 게임 시작 상태(서바이벌·만피·키트 지급 등)로 세팅합니다. */
    private void preparePlayer(Player p) {
        // PlayerData 초기화
        PlayerData data = dataManager.load(p);
        data.reset();
        dataManager.save(p.getUniqueId());
        // 로비에서 열어 둔 카드도 닫음 (초기화된 토큰으로 게임 중 선택되지 않도록)
        cards.close(p.getUniqueId());
        // 쿨다운 초기화
        cooldowns.clear(p.getUniqueId());
        // 기존 증강 효과 정리
        augmentManager.clearManagedEffects(p);
        // 서바이벌로 전환
        p.setGameMode(GameMode.SURVIVAL);
        // [체력 초기화 단계]
        // 1) 모든 포션 효과 제거 → 2) 화염·낙하 데미지 초기화 → 3) 경험치/레벨 0 → 4) 허기·포화도 만피 →
        // 5) 최대 체력까지 회복.
        p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
        p.setFireTicks(0);
        p.setFallDistance(0);
        p.setExp(0f);
        p.setLevel(0);
        p.setFoodLevel(20);
        p.setSaturation(20f);
        var maxHp = p.getAttribute(Attribute.MAX_HEALTH);
        // MAX_HEALTH can be null; health is then left unchanged.
        if (maxHp != null) p.setHealth(maxHp.getValue());
        // 키트 지급
        kits.apply(p);
    }

    // ── 메인 클락 ─────────────────────────────────────────────────

    /** 매 초 호출. 상태별로 카운트다운/진행 처리를 분기합니다. */
    private void onSecond() {
        switch (state) {
            case STARTING -> tickStarting();
            case ACTIVE -> tickActive();
            default -> {
                /* LOBBY/ENDING은 매초 동작 없음 */
            }
        }
    }

    /**
     * 시작 카운트다운 1초 틱: 타이틀/사운드로 카운트를 알리고, 0이 되면 {@link #beginActive()}로 전투를 개시합니다.
     */
    private void tickStarting() {
        // The countdown shows countdown..1, and the game begins on the tick after 1 is shown. With
        // countdown 5, beginActive runs on the sixth tick. A configured 0 starts the game on the
        // next clock tick.
        if (countdown <= 0) {
            beginActive();
            return;
        }
        // 카운트다운 표시 (타이틀)
        var title = TextUtil.mm("<yellow><bold>" + countdown + "</bold>");
        var sub = TextUtil.mm("<gray>곧 게임이 시작됩니다");
        for (Player p : onlineParticipants()) {
            p.showTitle(
                    Title.title(
                            title,
                            sub,
                            Title.Times.times(
                                    Duration.ZERO, Duration.ofMillis(1100), Duration.ofMillis(200))));
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1f, 1.5f);
        }
        updateBossBar();
        // Decremented after display, so the title and boss bar show the value before this second
        // elapses.
        countdown--;
    }

    /** 카운트다운 종료 후 실제 게임을 개시합니다. */
    private void beginActive() {
        state = GameState.ACTIVE;
        activeSeconds = 0;
        // 게임 월드의 시간을 다시 고정합니다.
        refreshLobbyWorldRules();

        // 카운트다운 동안 접속을 끊은 참가자는 생존자에서 제외합니다.
        alive.removeIf(
                id -> {
                    Player player = plugin.getServer().getPlayer(id);
                    return player == null || !player.isOnline();
                });

        // 무적 해제, 전투 시작
        for (Player p : onlineParticipants()) {
            p.setInvulnerable(false);
            p.showTitle(
                    Title.title(
                            TextUtil.mm("<green><bold>게임 시작!</bold>"),
                            TextUtil.mm("<gray>평화시간 <white>" + config.gracePeriodSeconds() + "초"),
                            Title.Times.times(
                                    Duration.ofMillis(200),
                                    Duration.ofSeconds(2),
                                    Duration.ofMillis(500))));
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.6f, 1.2f);
        }
        broadcast("game.begin", ph("grace", String.valueOf(config.gracePeriodSeconds())));
        broadcastCredits();
        // Fired after offline participants were pruned from alive, but the count passed is all
        // participants.
        plugin.getServer().getPluginManager()
                .callEvent(new GameStartEvent(participants.size(), testMode));
        // 시작 보급
        if (config.grantStartEnabled()) {
            grants.grantToAll(aliveOnline(), config.grantStartRarity());
            broadcast("game.grant_start");
        }
        updateBossBar();
    }

    /**
     * 진행 중 1초 틱: 시계 증가 → 평화시간 종료 시 PVP 개방 1회 → 평화시간 이후 보더·안티 캠프·데스매치 틱 → 아이템 정리 → 타이머 보급 →
     * 보스바 갱신 → 승리 조건 검사.
     */
    private void tickActive() {
        // Incremented first, so the first ACTIVE second is 1. With grace 30, PvP opens on the 30th
        // tick. With grace 0, no announcement is made here and isPvpAllowed is true from the
        // start.
        activeSeconds++;
        int grace = config.gracePeriodSeconds();
        // PVP 개방 (평화 시간 종료 순간)
        if (activeSeconds == grace && grace > 0) {
            triggerPvpOn();
        }
        if (activeSeconds >= grace) {
            border.tick();
            tickAntiCamp();
            tickDeathmatch();
        }
        // 바닥에 떨어진 아이템 주기 정리 — grace 이전에도 동작(엔티티 누적 방지)
        if (config.itemCleanupEnabled()
                && activeSeconds % config.itemCleanupCheckSeconds() == 0) {
            cleanupOldDrops();
        }
        if (config.grantTimeEnabled()
                && activeSeconds > 0
                && activeSeconds % config.grantTimeIntervalSeconds() == 0) {
            grantTimeAugment();
        }
        updateBossBar();
        // Runs every second, so it also ends a game whose survivors were pruned to one or none at
        // beginActive.
        checkWinCondition();
    }

    /** PVP 개방 순간 — 알림을 보내고 참가자에게 사운드를 재생하는 헬퍼입니다. */
    private void triggerPvpOn() {
        broadcast("game.pvp_on");
        for (Player p : onlineParticipants())
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 1.4f);
    }

    /**
     * 현재 페이즈의 남은 시간을 즉시 건너뜁니다.
     *
     * <p>카운트다운(STARTING) 중이면 0초로 만들어 즉시 게임을 시작합니다. 평화시간 중이면 {@code activeSeconds}를 grace
     * 경계로 당겨 PVP를 켭니다. 그 이후라면 {@link BorderController#skip()} 으로 다음 보더
     * 단계로 넘깁니다.
     *
     * @return 실제로 건너뛴 페이즈 이름(안내용). 건너뛸 페이즈가 없으면 {@code null}.
     */
    public String skipPhase() {
        // Calls beginActive directly instead of waiting for the next tick. Setting countdown to 0
        // keeps status displays consistent.
        if (state == GameState.STARTING) {
            countdown = 0;
            beginActive(); // 카운트다운을 0으로 만들어 즉시 대전 개시
            return "시작 카운트다운";
        }
        if (state != GameState.ACTIVE) return null;
        int grace = config.gracePeriodSeconds();
        String phase;
        if (activeSeconds < grace) {
            // Jumping straight to grace means the next tick increments to grace + 1. The
            // activeSeconds == grace check in tickActive then never fires, so PvP is announced
            // only once, here.
            activeSeconds = grace; // 평화시간 종료 → PVP 개방
            triggerPvpOn();
            phase = "평화시간";
        } else {
            phase = border.skip(); // 보더 단계 다음으로 강제 진행 (단계명 반환)
        }
        // Only the border branch can yield null, when no stage is left to skip; the boss bar is
        // then left as is.
        if (phase == null) return null; // 넘길 남은 보더 단계 없음
        updateBossBar();
        return phase;
    }

    /** 생존자 전원에게 타이머 기반 증강을 지급하고 알립니다. */
    private void grantTimeAugment() {
        grants.grantToAll(aliveOnline(), config.grantTimeRarity());
        broadcast("game.grant_time");
    }

    // ── 탈락 / 승리 ───────────────────────────────────────────────

    /**
     * 플레이어를 탈락시킵니다.
     *
     * <p>생존자 목록에서 제거 → 킬 기록·보급 판정(N킬마다)·탈락 알림 → 인벤토리 드롭 → 설정에 따라 킥 또는 관전 전환 → 우승 조건 검사 순서로
     * 진행합니다. 이미 탈락한 플레이어면 false를 반환해 이중 처리를 막습니다.
     *
     * <p>{@code killer}가 생존 참가자이고 본인이 아니면 {@code AugmentManager.dispatchPlayerKill}을 호출합니다.
     *
     * @return 탈락 처리됐으면 true, 이미 처리됐거나 생존자가 아니면 false
     */
    public boolean eliminate(Player victim, Player killer) {
        if (state != GameState.ACTIVE) return false;
        // alive 가드로 이중 탈락 처리를 막습니다.
        if (!alive.remove(victim.getUniqueId())) {
            return false;
        }
        recordElimination(victim.getUniqueId());
        killCounts.remove(victim.getUniqueId());

        // 순위 결산용 처치 집계 + 탈락 알림 — 킬러가 이 판 현재 생존자일 때만 킬러 강조 알림.
        creditKillAndAnnounce(victim, killer);

        if (isCreditableKiller(killer, victim))
            augmentManager.dispatchPlayerKill(killer, victim);

        // Effects are cleared and cards are closed before the inventory is dropped.
        augmentManager.clearManagedEffects(victim);
        cards.close(victim.getUniqueId());

        // 인벤토리 아이템을 사망 지점에 떨어뜨린 뒤 인벤토리·경험치를 비웁니다.
        dropInventory(victim);

        if (config.onDeath() == OnDeath.KICK) {
            // 다음 틱에 킥합니다.
            plugin.getServer().getScheduler()
                    .runTask(
                            plugin,
                            () -> {
                                if (victim.isOnline())
                                    victim.kick(messages.prefixed("game.eliminated_kick"));
                            });
        } else {
            // Fire, effects and health are reset before the switch to SPECTATOR.
            victim.setFireTicks(0);
            victim.getActivePotionEffects().forEach(e -> victim.removePotionEffect(e.getType()));
            var maxHpAttr = victim.getAttribute(Attribute.MAX_HEALTH);
            if (maxHpAttr != null) victim.setHealth(maxHpAttr.getValue());
            victim.setGameMode(GameMode.SPECTATOR);
        }
        checkWinCondition();
        return true;
    }

    /** 인벤토리의 모든 아이템을 플레이어 위치에 떨어뜨린 뒤, 인벤토리와 경험치를 비웁니다. */
    private void dropInventory(Player victim) {
        Location loc = victim.getLocation();
        var w = loc.getWorld();
        var inv = victim.getInventory();
        if (w != null) {
            for (ItemStack it : inv.getContents())
                if (it != null && !it.getType().isAir()) w.dropItemNaturally(loc, it);
        }
        inv.clear();
        inv.setArmorContents(null);
        inv.setItemInOffHand(null);
        victim.setExp(0f);
        victim.setLevel(0);
    }

    /**
     * 실제 사망으로 인한 탈락을 처리합니다.
     *
     * <p>킥 모드면 다음 틱에 (사망 상태라면 리스폰시킨 뒤) 킥합니다. 그 외에는 사망 좌표를 기록하고 리스폰을 강제하며, 이후 처리는
     * {@link #handleRespawn}이 이어받습니다.
     */
    public void handleDeath(Player victim, Player killer) {
        if (state != GameState.ACTIVE) return;
        if (!alive.remove(victim.getUniqueId())) return;
        recordElimination(victim.getUniqueId());
        killCounts.remove(victim.getUniqueId());

        creditKillAndAnnounce(victim, killer);

        augmentManager.clearManagedEffects(victim);
        cards.close(victim.getUniqueId());

        if (config.onDeath() == OnDeath.KICK) {
            // 다음 틱에 사망 상태면 먼저 리스폰시킨 뒤 킥합니다.
            plugin.getServer().getScheduler()
                    .runTask(
                            plugin,
                            () -> {
                                if (victim.isOnline()) {
                                    // Runs on the next tick; a player still dead by then is
                                    // respawned before the kick.
                                    if (victim.isDead()) victim.spigot().respawn();
                                    victim.kick(messages.prefixed("game.eliminated_kick"));
                                }
                            });
        } else {
            // 사망 좌표를 기록한 뒤 리스폰을 강제합니다.
            deathLocations.put(victim.getUniqueId(), victim.getLocation().clone());
            // Starting at attempt 0 allows up to four respawn calls in total, on consecutive
            // ticks.
            forceRespawn(victim, 0);
        }
        checkWinCondition();
    }

    /** 사망 시 순위 결산용 킬 기록, 킬 보급, 탈락 알림과 탈락 이벤트 발행 — {@link #eliminate}/{@link #handleDeath} 공용. */
    private void creditKillAndAnnounce(Player victim, Player killer) {
        if (isCreditableKiller(killer, victim)) {
            int kills = killCounts.merge(killer.getUniqueId(), 1, Integer::sum);
            killTally.merge(killer.getUniqueId(), 1, Integer::sum);
            // killCounts is dropped when a player is eliminated; killTally is not. The grant
            // cadence uses killCounts, so with grantKillPerKills 3 grants come at kills 3, 6 and
            // 9. The setting is a modulus and must be positive.
            if (config.grantKillEnabled() && kills % config.grantKillPerKills() == 0) {
                // 킬 보급은 등급을 지정하지 않고 지급합니다.
                cards.grant(killer, null);
                killer.sendMessage(
                        messages.prefixed(
                                "game.grant_kill",
                                ph("player", killer.getName()),
                                ph("kills", String.valueOf(kills))));
            }
            broadcast(
                    "game.eliminated_by",
                    ph("victim", victim.getName()),
                    ph("killer", killer.getName()),
                    ph("count", String.valueOf(alive.size())));
        } else {
            broadcast(
                    "game.eliminated",
                    ph("victim", victim.getName()),
                    ph("count", String.valueOf(alive.size())));
        }
        // 알림/기록 직후 탈락 이벤트 발행.
        plugin.getServer().getPluginManager().callEvent(new PlayerEliminatedEvent(
                victim, isCreditableKiller(killer, victim) ? killer : null, alive.size()));
    }

    /** 킬 보급/강조 알림 대상 유효성 — 이 판 생존 참가자가 아니면 보급 누수 방지를 위해 미포함. */
    private boolean isCreditableKiller(Player killer, Player victim) {
        // Compares by reference. The killer must be a participant who is still in alive.
        return killer != null
                && killer != victim
                && participants.contains(killer.getUniqueId())
                && alive.contains(killer.getUniqueId());
    }

    /**
     * 다음 틱에 사망 상태인 플레이어를 리스폰시키고, 여전히 사망 상태면 최대 3회까지 재시도합니다. 오프라인이면 사망 좌표를 버립니다.
     */
    private void forceRespawn(Player victim, int attempt) {
        plugin.getServer().getScheduler()
                .runTask(
                        plugin,
                        () -> {
                            if (!victim.isOnline()) {
                                deathLocations.remove(victim.getUniqueId());
                                return;
                            }
                            if (!victim.isDead()) return; // 이미 리스폰됨
                            victim.spigot().respawn();
                            // 리스폰이 아직 반영되지 않았다면 재시도합니다.
                            if (attempt < 3 && victim.isDead())
                                forceRespawn(victim, attempt + 1);
                        });
    }

    /**
     * 저장된 사망 좌표가 있는 참가자를 그 위치에서 리스폰시키고, 2틱 뒤 관전 모드로 전환합니다. 게임이 진행/준비 중이 아니면 좌표만 버립니다.
     */
    public void handleRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Removing consumes the entry. Only deaths taken through handleDeath's spectator path have
        // one, so other respawns are left untouched.
        Location deathLoc = deathLocations.remove(player.getUniqueId());
        if (deathLoc == null) return; // 이 게임이 처리하지 않는 사망
        // 게임이 이미 끝났으면 사망 지점으로 보내지 않습니다.
        if (state != GameState.ACTIVE && state != GameState.STARTING) return;

        event.setRespawnLocation(deathLoc);

        // 리스폰 직후 잠시 뒤 관전 모드로 전환합니다. 온라인 상태와 게임 상태를 다시 확인합니다.
        plugin.getServer().getScheduler()
                .runTaskLater(
                        plugin,
                        () -> {
                            if (!player.isOnline()) return;
                            if ((state == GameState.ACTIVE || state == GameState.STARTING)
                                    && player.getGameMode() != GameMode.SPECTATOR)
                                player.setGameMode(GameMode.SPECTATOR);
                        },
                        2L);
    }

    /** 퇴장(QuitEvent) 처리. 보스바를 숨기고 생존자에서 제외하며, 진행(ACTIVE) 중 생존자였다면 탈락으로 알리고 승리 조건을 검사합니다. */
    public void handleQuit(Player player) {
        player.hideBossBar(bossBar);
        deathLocations.remove(player.getUniqueId()); // 돌아오지 않는 사망 좌표 방치 방지
        boolean wasAlive = alive.remove(player.getUniqueId());
        // During STARTING, a quitter just leaves alive, with no announcement or elimination
        // record. In ACTIVE, the quit counts as an elimination with no killer, and no
        // PlayerEliminatedEvent is fired.
        if (state == GameState.ACTIVE && wasAlive) {
            recordElimination(player.getUniqueId());
            broadcast(
                    "game.eliminated",
                    ph("victim", player.getName()),
                    ph("count", String.valueOf(alive.size())));
            checkWinCondition();
        }
    }

    /**
     * 게임 진행/준비 중 접속한 플레이어에게 보스바를 보여주고, 생존자가 아니면(퇴장으로 탈락한 참가자 포함) SPECTATOR 모드로 넣습니다.
     */
    public void handleJoin(Player player) {
        if (state != GameState.ACTIVE && state != GameState.STARTING) return;
        player.showBossBar(bossBar);
        if (!alive.contains(player.getUniqueId())) {
            player.setGameMode(GameMode.SPECTATOR);
            player.sendMessage(messages.prefixed("game.spectator_join"));
        }
    }

    /**
     * 생존자가 1명 이하가 되면 게임을 끝냅니다.
     *
     * <p>테스트 모드에서는 우승자를 선언하지 않으며 스탭이 강제 종료할 때까지 진행됩니다. 그 외에는 접속 중인 단독 생존자가 있으면 우승자로, 없으면
     * 무승부로 종료합니다.
     */
    private void checkWinCondition() {
        if (state != GameState.ACTIVE) return;
        if (testMode) return;
        List<Player> survivors = aliveOnline();
        if (alive.size() > 1) return; // 아직 안 끝남
        // A winner is declared only if exactly one survivor is online. Zero online survivors ends
        // the game as a draw.
        Player winner = (survivors.size() == 1) ? survivors.get(0) : null;
        endGame(winner, false);
    }

    // ── 수동 종료 ─────────────────────────────────────────────────

    /**
     * 게임을 강제 종료합니다.
     *
     * @return 종료 진행 성공(대기 상태가 아닌 경우) 시 true
     */
    public boolean forceStop(CommandSender initiator) {
        // In ENDING this still returns true, although endGame returns at its guard.
        if (state == GameState.LOBBY) {
            initiator.sendMessage(messages.prefixed("game.not_running"));
            return false;
        }
        endGame(null, true);
        return true;
    }

    // ── 게임 종료 ─────────────────────────────────────────────────

    /**
     * 게임을 정리하고 대기 상태로 되돌립니다. 결산 → 부수 효과 청소 → 플레이어 원복 → 월드보더 초기화 → 상태 초기화 순서로 수행하고, 잠시 뒤
     * LOBBY로 돌아갑니다.
     *
     * @param winner 단독 생존자(우승자 선언 시) 또는 강제/무승부 종료 시 null
     * @param force  강제 종료의 경우 true
     */
    private void endGame(Player winner, boolean force) {
        if (state == GameState.ENDING || state == GameState.LOBBY) return;
        // ENDING is set before the end event and any cleanup, so any nested endGame call returns
        // at the guard above instead of running the cleanup twice.
        state = GameState.ENDING;
        plugin.getServer().getPluginManager().callEvent(new GameEndEvent(winner, force));

        if (force) {
            broadcast("game.force_end");
        } else if (winner != null) {
            broadcast("game.winner", ph("winner", winner.getName()));
            var main = TextUtil.mm("<gold><bold>승리!</bold>");
            var sub = TextUtil.mm("<white>" + winner.getName() + " <gray>님이 최후의 1인!");
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                p.showTitle(
                        Title.title(
                                main,
                                sub,
                                Title.Times.times(
                                        Duration.ofMillis(300),
                                        Duration.ofSeconds(4),
                                        Duration.ofSeconds(1))));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        } else {
            broadcast("game.draw");
        }

        // 데이터 초기화 전에 결산을 방송합니다.
        broadcastResults(winner);

        // 부수 효과 청소
        cards.removeAllActive();
        cards.cleanupGhostEntities();
        clearAllDrops();
        mapRestore.restoreAll();
        augmentManager.registry().cleanupSpawned();
        deathLocations.clear();
        var center = config.centerLocation();
        List<UUID> toCenter = new ArrayList<>();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            // 참가자이거나 관전 중인 플레이어를 정리·이동 대상으로 봅니다.
            boolean involved = participants.contains(p.getUniqueId()) || p.getGameMode() == GameMode.SPECTATOR;
            p.hideBossBar(bossBar);
            p.setInvulnerable(false);
            augmentManager.clearManagedEffects(p);
            p.removePotionEffect(PotionEffectType.GLOWING); // 안티 캠프 발광을 다음 라운드로 넘기지 않음
            // Dead players are respawned before their game mode and inventory are reset.
            if (p.isDead()) p.spigot().respawn();
            if (p.getGameMode() == GameMode.SPECTATOR || participants.contains(p.getUniqueId()))
                p.setGameMode(GameMode.SURVIVAL);
            // 대상자의 인벤토리·경험치를 비웁니다.
            if (involved) {
                p.getInventory().clear();
                p.getInventory().setArmorContents(null);
                p.getInventory().setItemInOffHand(null);
                p.setExp(0f);
                p.setLevel(0);
            }
            // Applies to every online player, not only those involved in the game.
            if (config.resetDataOnEnd()) {
                PlayerData data = dataManager.load(p);
                data.reset();
                dataManager.save(p.getUniqueId());
                augmentManager.recalculate(p, data);
            }
            if (involved) toCenter.add(p.getUniqueId());
        }
        if (center != null && !toCenter.isEmpty()) {
            // 리스폰 처리가 끝난 뒤 몇 틱 후 대상자를 센터로 한꺼번에 이동시킵니다.
            plugin.getServer().getScheduler()
                    .runTaskLater(
                            plugin,
                            () -> {
                                for (var id : toCenter) {
                                    Player target = plugin.getServer().getPlayer(id);
                                    if (target != null && target.isOnline()) target.teleport(center);
                                }
                            },
                            4L);
        }
        if (gameWorld != null) gameWorld.getWorldBorder().reset();
        refreshLobbyWorldRules(); // 대기 상태에서도 월드 시간을 고정

        // 상태 초기화
        participants.clear();
        alive.clear();
        killCounts.clear();
        killTally.clear();
        eliminationOrder.clear();
        augmentSnapshots.clear();
        hideSeconds.clear();
        revealed.clear();
        testMode = false;

        broadcast("game.ended");

        // 잠깐 대기 후 상태 복귀
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> state = GameState.LOBBY, 120L);
    }

    // ── 표시/HUD ──────────────────────────────────────────────────

    /** 상태별 보스바(이름/진행도/색)를 갱신합니다 — 대기·종료 단계에서는 갱신하지 않습니다. */
    private void updateBossBar() {
        int aliveN = alive.size();
        String name;
        float progress;
        BossBar.Color color;
        if (state == GameState.STARTING) {
            name = "<yellow>게임 시작까지 <white>" + Math.max(0, countdown) + "초";
            // A countdown of 10 out of 10 gives 1.0 and drains toward 0. Math.max(1, ...) avoids
            // dividing by zero when the configured countdown is 0.
            progress = clamp((float) countdown / Math.max(1, config.startCountdownSeconds()));
            color = BossBar.Color.YELLOW;
        } else if (state == GameState.ACTIVE) {
            int grace = config.gracePeriodSeconds();
            @SuppressWarnings("deprecation")
            int radius = (int) Math.round(gameWorld.getWorldBorder().getSize() / 2);
            if (activeSeconds < grace) {
                int left = grace - activeSeconds;
                name = "<green>평화시간 — 전투까지 <white>" + left + "초 <gray>| 생존 <white>" + aliveN;
                progress = clamp((float) left / Math.max(1, grace));
                color = BossBar.Color.GREEN;
            } else if (border.phase() == BorderController.Phase.WAITING) {
                name = "<aqua>다음 축소까지 <white>" + Math.max(0, border.timer()) + "초 <gray>| 반경 <white>" + radius
                        + " <gray>| 생존 <white>" + aliveN;
                progress = clamp((float) border.timer() / Math.max(1, config.borderWaitSeconds()));
                color = BossBar.Color.BLUE;
            } else if (border.phase() == BorderController.Phase.SHRINKING) {
                name = "<red>보더 축소 중 <gray>| 반경 <white>" + radius + " <gray>→ <white>"
                        + (int) Math.round(border.radius()) + " <gray>| 생존 <white>" + aliveN;
                progress = clamp((float) border.timer() / Math.max(1, config.borderShrinkSeconds()));
                color = BossBar.Color.RED;
            } else if (deathmatchAnnounced) {
                name = "<dark_red><bold>데스매치</bold> <gray>— 지속 피해 <gray>| 생존 <white>"
                        + aliveN;
                progress = 1f; // 보더가 이미 최소 크기까지 축소된 상태
                color = BossBar.Color.RED;
            } else {
                name = "<red>최종 구역 <gray>| 반경 <white>" + radius + " <gray>| 생존 <white>"
                        + aliveN;
                progress = 1f;
                color = BossBar.Color.RED;
            }
        } else {
            // LOBBY and ENDING leave the bar unchanged; endGame hides it.
            return;
        }
        if (testMode) name += " <light_purple>[테스트]";
        bossBar.name(TextUtil.mm(name));
        bossBar.progress(progress);
        bossBar.color(color);
    }

    private static float clamp(float v) {
        // Adventure rejects progress outside 0..1, so every computed ratio passes through here.
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /** 현재 접속 중인 참가자 목록(탈락자 포함). 브로드캐스트 대상을 결정하는 데 씁니다. */
    private List<Player> onlineParticipants() {
        // Includes eliminated players who are still online, so spectating losers also get titles
        // and sounds.
        List<Player> list = new ArrayList<>();
        for (UUID id : participants) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null && p.isOnline()) list.add(p);
        }
        return list;
    }

    /** 현재 접속 중인 생존자 목록. 보급 추첨·승리 판정에 씁니다. */
    private List<Player> aliveOnline() {
        List<Player> list = new ArrayList<>();
        // Offline entries in alive are skipped, so they receive no grants and cannot be declared
        // winner.
        for (UUID id : alive) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null && p.isOnline()) list.add(p);
        }
        return list;
    }

    /** 모든 온라인 플레이어에게 접두사가 붙은 메시지를 보냅니다. */
    private void broadcast(String key, TagResolver... resolvers) {
        plugin.getServer().broadcast(messages.prefixed(key, resolvers));
    }

    /** 배틀로얄 시작 알림 — 크레딧 배너와 증강 개수를 함께 보냅니다. */
    private void broadcastCredits() {
        PluginMeta meta = plugin.getPluginMeta();
        String version = meta.getVersion();
        String authors = String.join(", ", meta.getAuthors());
        // Falls back when the plugin metadata lists no authors.
        if (authors.isBlank()) authors = "augdev";
        int augCount = augmentManager.registry().size();
        Server server = plugin.getServer();
        server.broadcast(TextUtil.mm(
                "<gradient:#ff9ff3:#7efff5:#c77dff><bold>━━━━━━━━━━━━━━━━━━━━━━━━</bold></gradient>"));
        server.broadcast(TextUtil.mm(
                "        <gradient:#7efff5:#c77dff><bold>증강 PvP</bold></gradient> <gray>v" + version));
        server.broadcast(TextUtil.mm("        <gray>제작 <white>" + authors));
        server.broadcast(TextUtil.mm("        <gray>증강 <white>" + augCount
                + "종 <dark_gray>·</dark_gray> <gray>참가 <white>" + participants.size() + "명"));
        server.broadcast(TextUtil.mm(
                "<gradient:#ff9ff3:#7efff5:#c77dff><bold>━━━━━━━━━━━━━━━━━━━━━━━━</bold></gradient>"));
    }

    /**
     * 게임 종료 직후 전체 결산을 방송합니다 — 우승자(우승 시)와 생존자, 탈락 역순으로 상위 5명의 순위·처치 수·보유 증강 카드·증강 시너지. 종료 시
     * PlayerData가 reset 되기 전에 호출되어야 합니다({@link #endGame} 상단).
     */
    private void broadcastResults(Player winner) {
        List<UUID> ranking = new ArrayList<>();
        // Ranking order: the winner first, then the other survivors by total kills descending,
        // then eliminated players from last to first. Example: A out first, B out second and C
        // winning gives C, B, A.
        List<UUID> survivors = new ArrayList<>(alive);
        survivors.sort((a, b) -> Integer.compare(
                killTally.getOrDefault(b, 0), killTally.getOrDefault(a, 0)));
        if (winner != null) {
            ranking.add(winner.getUniqueId());
            for (UUID id : survivors) if (!id.equals(winner.getUniqueId())) ranking.add(id);
        } else {
            ranking.addAll(survivors);
        }
        for (int i = eliminationOrder.size() - 1; i >= 0; i--) {
            UUID id = eliminationOrder.get(i);
            // The contains check keeps each player in the list only once.
            if (!ranking.contains(id)) ranking.add(id);
        }
        // With no participants at all, nothing is broadcast.
        if (ranking.isEmpty()) return;
        Server server = plugin.getServer();
        server.broadcast(TextUtil.mm(
                "<gradient:#7efff5:#c77dff><bold>━━━━━━━ 게임 결과 ━━━━━━━</bold></gradient>"));
        server.broadcast(TextUtil.mm("<gray>진행 시간 <white>" + formatDuration(activeSeconds)
                + " <dark_gray>·</dark_gray> <gray>참가 <white>" + participants.size()
                + "명 <dark_gray>·</dark_gray> <gray>순위 <white>" + ranking.size() + "명"));
        // Only the top five are listed; the header above still shows the full ranking size.
        int max = Math.min(5, ranking.size());
        for (int i = 0; i < max; i++) {
            UUID id = ranking.get(i);
            int rank = i + 1;
            int kills = killTally.getOrDefault(id, 0);
            Map<String, Integer> stacks = resolveAugments(id);
            int augCount = totalStacks(stacks);
            server.broadcast(TextUtil.mm(rankLabel(rank) + " <white><bold>" + playerName(id)
                    + "</bold></white> <gray>킬 <yellow>" + kills
                    + "</yellow> <dark_gray>·</dark_gray> <gray>증강 <aqua>" + augCount + "개"));
            if (!stacks.isEmpty()) {
                server.broadcast(TextUtil.mm("   <dark_gray>ㄴ </dark_gray>").append(augmentSummary(stacks)));
            } else {
                server.broadcast(TextUtil.mm("   <dark_gray>ㄴ 보유 증강 없음"));
            }
            Component syn = synergySummary(id);
            if (syn != null) {
                server.broadcast(TextUtil.mm("   <dark_gray>ㄴ 시너지 </dark_gray>").append(syn));
            }
        }
        server.broadcast(TextUtil.mm(
                "<gradient:#7efff5:#c77dff><bold>━━━━━━━━━━━━━━━━━━━━━━━━</bold></gradient>"));
    }

    /** 결과표 순위 라벨 — 1~3위는 금/은/동, 그 외는 회색 N위. */
    private static String rankLabel(int rank) {
        return switch (rank) {
            case 1 -> "<gold><bold>1위 ★</bold>";
            case 2 -> "<gray><bold>2위</bold>";
            case 3 -> "<#cd7f32><bold>3위</bold>";
            default -> "<dark_gray>" + rank + "위";
        };
    }

    /** 결과표용 증강 요약 — "◆ 이름 xN"을 콤마로 구분해 나열합니다. */
    private Component augmentSummary(Map<String, Integer> stacks) {
        Component out = Component.empty();
        boolean first = true;
        for (Map.Entry<String, Integer> e : stacks.entrySet()) {
            var aug = augmentManager.registry().get(e.getKey());
            // Ids no longer in the registry are skipped, and the comma logic only counts listed
            // entries.
            if (aug == null) continue;
            // A single stack prints no multiplier.
            String stack = e.getValue() > 1 ? " <gray>x" + e.getValue() : "";
            if (!first) out = out.append(TextUtil.mm("<dark_gray>, </dark_gray>"));
            out = out.append(TextUtil.mm(
                    aug.rarity().colorTag() + "◆ " + aug.name() + "</gradient>" + stack));
            first = false;
        }
        return out;
    }

    /** 결과표용 시너지 요약 — 이 플레이어 데이터에서 활성 시너지를 '태그 ★×티어' 나열, 없으면 null. */
    private Component synergySummary(UUID id) {
        PlayerData data = dataManager.getIfLoaded(id);
        if (data == null) return null;
        Map<AugmentTag, Integer> active =
                augmentManager.synergy().activeTiers(data);
        if (active.isEmpty()) return null;
        Component out = Component.empty();
        boolean first = true;
        for (Map.Entry<AugmentTag, Integer> e : active.entrySet()) {
            if (!first) out = out.append(TextUtil.mm("<dark_gray>, </dark_gray>"));
            out = out.append(TextUtil.mm("<aqua>" + e.getKey().displayName() + " "
                    + "★".repeat(Math.max(0, e.getValue())) + "</aqua>"));
            first = false;
        }
        return out;
    }

    /** 플레이어의 증강 스택을 조회 — 데이터가 로드돼 있으면 결산 시점의 실시간 data, 아니면 탈락 시점 스냅샷. */
    private Map<String, Integer> resolveAugments(UUID id) {
        PlayerData data = dataManager.getIfLoaded(id);
        // Copied into a LinkedHashMap, so the result keeps the source's iteration order and is
        // detached from the live data.
        if (data != null) return new LinkedHashMap<>(data.augmentStacks());
        // Returns an empty immutable map when neither live data nor a snapshot exists.
        return augmentSnapshots.getOrDefault(id, Map.of());
    }

    /**
     * Sum of stack counts; for example, {a=2, b=1} gives 3.
     */
    private static int totalStacks(Map<String, Integer> stacks) {
        int sum = 0;
        for (int v : stacks.values()) sum += v;
        return sum;
    }

    /** 탈락 순서 추가 + 증강 스냅샷(중복 시 갱신) + 안티 캠프 상태 정리. */
    private void recordElimination(UUID uuid) {
        // Keeps the first elimination position; the snapshot is refreshed on every call.
        if (!eliminationOrder.contains(uuid)) eliminationOrder.add(uuid);
        PlayerData data = dataManager.getIfLoaded(uuid);
        // Taken at elimination, so the results can still show augments for players whose data is
        // no longer loaded.
        if (data != null) augmentSnapshots.put(uuid, new LinkedHashMap<>(data.augmentStacks()));
        clearCampState(uuid);
    }

    /**
     * 안티 캠프 1초 틱: 교전하지 않고 일정 시간이 지나도록 위치가 노출되지 않은 생존자의 위치를 전체에 글로잉으로 공개합니다. {@code in_combat}
     * 쿨다운이 걸려 있으면 미공개 시계가 리셋됩니다.
     */
    private void tickAntiCamp() {
        if (!config.antiCampEnabled()) return;
        int reveal = config.antiCampRevealSeconds();
        int warn = config.antiCampWarnSeconds();
        int repeat = config.antiCampRepeatSeconds();
        for (Player p : aliveOnline()) {
            UUID id = p.getUniqueId();
            if (cooldowns.isOnCooldown(id, "in_combat")) {
                // 교전 중이면 미공개 시계를 리셋합니다.
                hideSeconds.remove(id);
                if (revealed.remove(id)) p.removePotionEffect(PotionEffectType.GLOWING);
                continue;
            }
            // merge returns the updated count, so the first uncontested second yields 1. With
            // reveal 60 and warn 10, the warning fires once at t = 50. If warn is not below
            // reveal, t never matches and no warning is sent.
            int t = hideSeconds.merge(id, 1, Integer::sum);
            if (warn > 0
                    && !revealed.contains(id)
                    && t == reveal - warn) {
                p.sendActionBar(TextUtil.mm(
                        "<red>⚠ <white>" + warn + "초</white> 안에 교전하지 않으면 위치가 전체 공개됩니다!"));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 0.6f);
            }
            if (t >= reveal) {
                boolean firstReveal = revealed.add(id);
                // 짧은 갱신형 글로잉(2초) — 틱마다 재적용되어야 숨어 있는 동안 유지되고, 교전 시 리셋으로 즉시 사라집니다.
                p.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 40, 0, true, false, false));
                // 첫 공개 1회 + (repeat>0이면) repeat초 주기 재고지.
                if (!firstReveal && !(repeat > 0 && (t - reveal) % repeat == 0)) continue;
                announceHider(p);
            }
        }
        // 생존에서 제외된 플레이어의 누적 타이머/공개 상태 정리(메모리 누수 방지)
        hideSeconds.keySet().retainAll(alive);
        revealed.retainAll(alive);
    }

    /** 캠프 제재 고지 — 위치 전체 공지 + 참가자 알림 사운드(첫 공개와 주기 재고지 공용). */
    private void announceHider(Player p) {
        Location loc = p.getLocation();
        broadcast(
                "game.hider_revealed",
                ph("player", p.getName()),
                ph("x", String.valueOf(loc.getBlockX())),
                ph("y", String.valueOf(loc.getBlockY())),
                ph("z", String.valueOf(loc.getBlockZ())),
                ph("world", loc.getWorld() != null ? loc.getWorld().getName() : "?"));
        for (Player o : onlineParticipants())
            o.playSound(o.getLocation(), Sound.BLOCK_BELL_USE, 0.7f, 1.3f);
    }

    /** 탈락자 안티 캠프 상태 제거 + 공개 중이던 발광 효과 해제. */
    private void clearCampState(UUID id) {
        hideSeconds.remove(id);
        if (revealed.remove(id)) {
            Player p = plugin.getServer().getPlayer(id);
            if (p != null) p.removePotionEffect(PotionEffectType.GLOWING);
        }
    }

    /**
     * 데스매치 1초 틱: 자기장이 완전히 줄어든 뒤 설정된 지연 시간이 지나면 안내 후 주기적으로 생존자 전원에게 지속 피해를 줍니다.
     */
    private void tickDeathmatch() {
        if (!config.deathmatchEnabled()) return;
        if (border == null || !border.isDone()) return; // 보더가 다 줄어들기 전엔 대기
        // Recorded on the first tick the border reports done. That tick always falls after grace,
        // because tickDeathmatch is only called then. start() resets this to -1.
        if (borderDoneSecond < 0) borderDoneSecond = activeSeconds;
        int elapsed = activeSeconds - borderDoneSecond;
        // Example with delay 30 and interval 5: the announcement and first damage happen at
        // elapsed 30, then damage repeats at 35, 40 and so on.
        if (elapsed < config.deathmatchDelaySeconds()) return;
        if (!deathmatchAnnounced) {
            deathmatchAnnounced = true;
            broadcast("game.deathmatch_start");
            for (Player p : onlineParticipants()) {
                p.showTitle(Title.title(
                        TextUtil.mm("<dark_red><bold>데스매치</bold>"),
                        TextUtil.mm("<gray>지속 피해가 시작됩니다"),
                        Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(500))));
                p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.7f, 1f);
            }
        }
        int since = elapsed - config.deathmatchDelaySeconds();
        // deathmatchIntervalSeconds is used as a modulus and must be positive.
        if (since % config.deathmatchIntervalSeconds() != 0) return;
        double dmg = config.deathmatchDamage();
        for (Player p : aliveOnline()) {
            // A hit can kill a player, and if that ends the game, state is no longer ACTIVE. The
            // remaining survivors are then skipped.
            if (state != GameState.ACTIVE) break; // 루프 중 한 명 사망으로 승리 판정·종료된 경우 이후 처리 중단
            p.damage(dmg);
        }
    }

    /** 게임 월드에서 설정된 수명보다 오래된 드롭 아이템을 제거합니다. */
    private void cleanupOldDrops() {
        if (gameWorld == null) return;
        // Example: 300 seconds gives 6000 ticks.
        int maxTicks = config.itemCleanupLifetimeSeconds() * 20;
        for (Item item : gameWorld.getEntitiesByClass(Item.class)) {
            if (item.getTicksLived() > maxTicks) item.remove();
        }
    }

    /** 종료 정리 단계에서 게임 월드에 남은 드롭 아이템을 모두 제거합니다. */
    private void clearAllDrops() {
        if (gameWorld == null) return;
        for (Item item : gameWorld.getEntitiesByClass(Item.class)) {
            item.remove();
        }
    }

    /** 결산 방송용 플레이어 이름 — 접속 중이면 현재 이름, 아니면 저장된 데이터의 이름, 마지막으로 오프라인 플레이어 이름. */
    private String playerName(UUID id) {
        Player online = plugin.getServer().getPlayer(id);
        if (online != null) return online.getName();
        PlayerData data = dataManager.getIfLoaded(id);
        if (data != null && data.name() != null) return data.name();
        String off = plugin.getServer().getOfflinePlayer(id).getName();
        return off != null ? off : "알 수 없음";
    }

    private static String formatDuration(int totalSeconds) {
        // 125 gives "2분 5초"; 45 gives "45초".
        int m = totalSeconds / 60;
        int s = totalSeconds % 60;
        return m > 0 ? m + "분 " + s + "초" : s + "초";
    }

    /**
     * 현재 상태 요약 문자열을 만듭니다: 대기, 카운트다운 진행 중(초 포함), 전투 진행 중(생존/참가 수, 경과 시간), 종료 중.
     *
     * @return 색상 태그가 포함될 수 있는 상태 문자열
     */
    public String statusSummary() {
        String tag = testMode ? " <light_purple>[테스트]</light_purple>" : "";
        return switch (state) {
            case LOBBY -> "대기 중";
            case STARTING -> "시작 준비 (" + countdown + "초)" + tag;
            case ACTIVE ->
                    "진행 중 | 생존 "
                            + alive.size()
                            + "/"
                            + participants.size()
                            + " | 경과 "
                            + activeSeconds
                            + "초"
                            + tag;
            case ENDING -> "종료 중";
        };
    }

    /** 플러그인 비활성 시 호출: 클락 태스크를 멈추고 보스바를 정리합니다. 게임이 진행 중이었다면 보더도 초기화합니다. */
    public void shutdown() {
        if (clockTask != null) {
            clockTask.cancel();
            clockTask = null;
        }
        for (Player p : plugin.getServer().getOnlinePlayers()) p.hideBossBar(bossBar);
        // 게임이 진행 중이었다면 월드보더를 초기화합니다.
        if (gameWorld != null && state != GameState.LOBBY) gameWorld.getWorldBorder().reset();
        restoreLobbyWorldRules(); // 월드 시간 순환 원복
    }

    // ── 월드 시간 고정 ─────────────────────────────────────────

    /**
     * 대상 월드의 시간 순환(ADVANCE_TIME)을 끄고 시간을 낮(1000)으로 맞춥니다. 처음 호출될 때만 원래 값을 기록하며, 이 값은
     * {@link #restoreLobbyWorldRules()}에서 복구합니다.
     */
    private void refreshLobbyWorldRules() {
        World world = resolveGameWorld();
        if (world == null) return;
        // Recorded only on the first call. This method runs at clock start, at beginActive and at
        // endGame, and later calls would otherwise store the false value set below as the
        // original.
        if (savedDaylightCycle == null) {
            savedDaylightCycle = world.getGameRuleValue(GameRules.ADVANCE_TIME);
        }
        world.setGameRule(GameRules.ADVANCE_TIME, false); // 시간 순환을 멈춤
        world.setTime(1000); // 항상 낮 시간으로 고정
    }

    /** {@link #refreshLobbyWorldRules()} 가 멈춘 순환을 기록해 둔 원래 값으로 되돌리고 기록을 지웁니다. */
    private void restoreLobbyWorldRules() {
        World world = resolveGameWorld();
        if (world != null && savedDaylightCycle != null) {
            world.setGameRule(GameRules.ADVANCE_TIME, savedDaylightCycle);
        }
        // Cleared even when no world is found, so a later refresh records the current value
        // afresh.
        savedDaylightCycle = null;
    }

    /** 갱신할 월드를 결정합니다 — 현재 게임 월드, 설정된 센터 월드, 처음 로드된 월드 순으로 fallback 합니다. */
    private World resolveGameWorld() {
        // gameWorld stays set after a game ends, so lobby rules keep targeting the last game
        // world. Before the first game, this falls back to the configured center world, then to
        // the first loaded world.
        if (gameWorld != null) return gameWorld;
        World w = Bukkit.getWorld(config.centerWorld());
        if (w != null) return w;
        List<World> worlds = Bukkit.getWorlds();
        return worlds.isEmpty() ? null : worlds.get(0);
    }
}
