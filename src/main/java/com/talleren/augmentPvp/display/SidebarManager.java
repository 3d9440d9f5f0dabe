package com.talleren.augmentPvp.display;

import com.talleren.augmentPvp.augment.AugmentManager;
import com.talleren.augmentPvp.augment.AugmentTag;
import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.synergy.Synergy;
import com.talleren.augmentPvp.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * 보유 중인 <b>시너지 태그</b>와 단계(★☆)를 플레이어 우측 사이드바에 표시한다 — tick마다 접속자 전원 갱신.
 *
 * <p>표시 행이 이전과 같고 objective 상태도 맞으면 아무것도 보내지 않는다. 플레이어 보드가 main 스코어보드면
 * 새 보드를 할당해 쓴다.
 */
public final class SidebarManager {

    /** 본 시스템이 소유·관리하는 objective id. */
    private static final String OBJECTIVE = "aug_syn";
    /**
     * Scoreboard entries are plain strings, so rows are stored as §-coded legacy text.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    private static final Component TITLE =
            TextUtil.mm("<gradient:#7efff5:#c77dff><bold>시너지</bold></gradient>");
    /** 시너지 최대 단계 — 별 표시 개수. */
    private static final int MAX_TIER = 3;

    private final JavaPlugin plugin;
    private final AugmentManager augmentManager;
    private final PlayerDataManager dataManager;
    /** 플레이어별 마지막으로 렌더한 행 목록 — 변화 판정용. */
    private final Map<UUID, List<Line>> shown = new HashMap<>();

    /** @param score 태그 누적 수 — 사이드바 정렬 및 표시 점수. 표시 텍스트가 엔트리 식별자를 겸한다. */
    private record Line(String text, int score) {}

    public SidebarManager(JavaPlugin plugin, AugmentManager augmentManager,
                          PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.augmentManager = augmentManager;
        this.dataManager = dataManager;
    }

    /** 접속자 전원 갱신. */
    public void tick() {
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            update(p);
        }
        // 퇴장자 추적 엔트리 정리.
        if (!shown.isEmpty()) {
            // Drops players who are not online, so a rejoin always renders afresh.
            shown.keySet().removeIf(id -> plugin.getServer().getPlayer(id) == null);
        }
    }

    private void update(Player player) {
        PlayerData data = dataManager.load(player);
        List<Line> lines = buildLines(data);
        Scoreboard board = player.getScoreboard();
        boolean hasOurObjective = board != null && board.getObjective(OBJECTIVE) != null;

        // 행이 이전과 같고 objective 유무도 행 유무와 맞으면 아무것도 보내지 않는다.
        if (lines.equals(shown.get(player.getUniqueId())) && lines.isEmpty() == !hasOurObjective) return;
        shown.put(player.getUniqueId(), lines);
        render(player, lines);
    }

    /** 보유 증강 스택에서 렌더 행을 조립한다(부수효과 없음). 증강이 없으면 빈 목록. */
    private List<Line> buildLines(PlayerData data) {
        List<Line> lines = new ArrayList<>();
        if (data.augmentStacks().isEmpty()) return lines;
        Map<AugmentTag, Integer> counts = augmentManager.synergy().countTags(data);
        counts.entrySet().stream()
                .filter(e -> e.getValue() > 0)
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue())) // 많은 태그를 위에.
                .limit(15)
                .forEach(e -> {
                    int tier = Synergy.tierFor(e.getValue());
                    String nameCol = tier > 0 ? "<aqua>" : "<gray>"; // 도달=하늘색 / 미도달=회색
                    // Synergy.tierFor must not exceed MAX_TIER; otherwise repeat gets a negative
                    // count and throws.
                    String stars = "<yellow>" + "★".repeat(tier)
                            + "<dark_gray>" + "☆".repeat(MAX_TIER - tier);
                    String label = legacy(nameCol + e.getKey().displayName() + " " + stars);
                    lines.add(new Line(label, e.getValue()));
                });
        // A player with augments but no counted tags still gets a sidebar with a placeholder row.
        if (lines.isEmpty()) lines.add(new Line(legacy("<gray>시너지 없음"), 0));
        return lines;
    }

    /**
     * 행이 바뀐 플레이어를 렌더한다. 보드가 없거나 main 스코어보드면 새 보드를 할당한다.
     */
    private void render(Player player, List<Line> lines) {
        Scoreboard board = player.getScoreboard();
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        // The main scoreboard is shared by every player, so the sidebar is drawn on a per-player
        // board instead.
        if (board == null || board == manager.getMainScoreboard()) {
            board = manager.getNewScoreboard();
            player.setScoreboard(board);
        }
        Objective obj = board.getObjective(OBJECTIVE);

        if (lines.isEmpty()) {
            // 보드는 그대로 두고 objective만 제거한다.
            if (obj != null) obj.unregister();
            return;
        }

        if (obj == null) {
            obj = board.registerNewObjective(OBJECTIVE, Criteria.DUMMY, TITLE);
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        }
        // 이 목록에 없는 옛 행 엔트리 삭제.
        Set<String> texts = new HashSet<>();
        for (Line l : lines) texts.add(l.text());
        for (String entry : new ArrayList<>(board.getEntries())) {
            // resetScores clears the entry from every objective on this board, not only from
            // aug_syn.
            if (!texts.contains(entry)) board.resetScores(entry);
        }
        // The sidebar orders rows by score, descending, so the largest tag counts appear on top.
        for (Line l : lines) obj.getScore(l.text()).setScore(l.score());
    }

    /** MiniMessage 입력을 legacy 문자열로 직렬화 — 행 텍스트 생성 지점. */
    private static String legacy(String mm) {
        return LEGACY.serialize(TextUtil.mm(mm));
    }
}
