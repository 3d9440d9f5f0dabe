/*
 * Builds the tab list header, footer and per-player list names from game state and stored player
 * data, and pushes them to every online player when tick() runs. Header and footer are assembled
 * as tag strings and converted with TextUtil.mm. Names combine a life-status marker, the player's
 * augment total and a marker for unused selection tokens.
 */
package com.talleren.augmentPvp.display;

import com.talleren.augmentPvp.data.PlayerData;
import com.talleren.augmentPvp.data.PlayerDataManager;
import com.talleren.augmentPvp.game.GameManager;
import com.talleren.augmentPvp.game.GameState;
import com.talleren.augmentPvp.util.TextUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 탭 리스트(테이블) 꾸미기.
 *
 * - 헤더 : 모드명 + 현재 게임 상태(대기/진행/테스트) + 생존/전체.
 * - 풋터 : 기호 안내.
 * - 플레이어 이름 : 생존/탈락 표시 + 보유 증강 수 + 미사용 선택권 여부.
 */
public final class TabListManager {

    private final JavaPlugin plugin;
    private final GameManager game;
    private final PlayerDataManager dataManager;

    public TabListManager(JavaPlugin plugin, GameManager game, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.game = game;
        this.dataManager = dataManager;
    }

    /**
     * Header and footer are built once per call and shared by all players. Only the name is
     * rebuilt per player, and each one loads that player's data.
     */
    public void tick() {
        Component header = buildHeader();
        Component footer = buildFooter();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            p.sendPlayerListHeaderAndFooter(header, footer);
            p.playerListName(buildName(p));
        }
    }

    private Component buildHeader() {
        StringBuilder sb = new StringBuilder();
        sb.append("<gradient:#7efff5:#c77dff><bold>증강 PvP</bold></gradient>\n");
        // The state check runs inside isRunning, so a running game in STARTING shows the countdown
        // line and any other running state shows the in-progress line. The test tag is appended to
        // either.
        if (game.isRunning()) {
            sb.append(game.state() == GameState.STARTING
                    ? "<yellow>◆ 시작 대기 중"
                    : "<green>◆ 게임 진행 중");
            if (game.isTestMode()) sb.append(" <light_purple>[테스트]");
            sb.append("\n<gray>생존 <white>").append(game.aliveCount())
              .append("</white> <dark_gray>/<gray> 참가 <white>").append(game.participantCount()).append("</white>명");
        } else {
            // When no game is running, the header shows the online player count instead of alive
            // and participant counts.
            sb.append("<gray>○ 대기 중 <dark_gray>|<gray> 접속 <white>")
              .append(plugin.getServer().getOnlinePlayers().size()).append("</white>명");
        }
        return TextUtil.mm(sb.toString());
    }

    private Component buildFooter() {
        return TextUtil.mm("<dark_gray>이름 옆 <aqua>◆<dark_gray>=보유 증강 수 · <yellow>▶<dark_gray>=선택권 · <green>●<dark_gray>=생존"
                + "\n<dark_gray>/aug 로 내 증강 확인");
    }

    private Component buildName(Player p) {
        PlayerData data = dataManager.load(p);
        // count is the sum of stack values, not the number of distinct augments. For example,
        // stacks {A:2, B:1} give ◆3.
        int count = data.augmentStacks().values().stream().mapToInt(Integer::intValue).sum();

        String dot;
        String name;
        // There are three cases: a participant in a running game (green dot if alive, otherwise a
        // skull and struck-through name), a non-participant in a running game (gray hollow dot),
        // and no game running (plain dot).
        if (game.isRunning() && game.isParticipant(p.getUniqueId())) {
            if (game.isAlive(p.getUniqueId())) {
                dot = "<green>●";
                name = "<white>" + p.getName();
            } else {
                dot = "<dark_gray>☠";
                name = "<gray><st>" + p.getName() + "</st>";
            }
        } else if (game.isRunning()) {
            // 진행 중이지만 비참가(중도 접속자 등)
            dot = "<gray>◌";
            name = "<gray>" + p.getName();
        } else {
            dot = "<dark_gray>·";
            name = "<white>" + p.getName();
        }

        // The bracket is left out when count is 0. The ▶ marker appears for any positive
        // pendingTokens, without showing how many.
        String augPart = count > 0 ? " <dark_gray>[<aqua>◆" + count + "<dark_gray>]" : "";
        String tokenPart = data.pendingTokens() > 0 ? " <yellow>▶" : "";
        return TextUtil.mm(dot + " " + name + augPart + tokenPart);
    }
}
