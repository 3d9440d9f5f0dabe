/*
 * Checks /augment and its alias /aug from the player's side: the own-augment summary, the game
 * subcommands run by an operator, answers to wrong input, missing permission and console senders,
 * and tab completion.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 8: /augment (own augments, tokens, synergies), its game subcommands, refusals and tab completion. */
class AugmentCommandTest extends PluginTestBase {

    @Test
    void showsOwnAugmentsTokensAndSynergies() {
        Player alice = join("Alice");
        // Toughness given twice stacks to x2, so the header total of 3 counts stacks, not distinct
        // augments.
        for (String id : new String[] {"toughness", "toughness", "second_wind"}) console("augment admin give Alice " + id);
        console("augment admin token Alice 1");
        clearReceived();
        alice.performCommand("aug");
        List<String> lines = received("Alice");
        assertTrue(lines.containsAll(List.of("[증강] 내 증강 (총 3개)", "  - 강인함 [실버] x2", "  - 재기 [골드] x1",
                "선택 대기 중인 증강 1개 - /aug choose 또는 Shift+F", "  - 생존자 ★")), lines.toString());
    }

    @Test
    void operatorRunsTheGameSubcommands() {
        Player alice = op("Alice");
        alice.performCommand("augment status");
        assertTrue(got("Alice", "게임 상태: 대기 중"));
        alice.performCommand("augment skip");
        assertTrue(got("Alice", "건너뛸 단계가 없습니다."));
        alice.performCommand("augment start");
        // With one player online, start is refused against the minimum of two.
        assertTrue(got("Alice", "참가 인원이 부족합니다. (최소 2명, 현재 1명)"));

        // Block coordinates are floored: x 40.3 becomes 40 and z -12.7 becomes -13, and the file
        // stores these without the 0.5 centring offset.
        alice.teleport(new Location(alice.getWorld(), 40.3, 64, -12.7));
        alice.performCommand("augment setcenter");
        assertTrue(got("Alice", "게임 중심을 world 40, -13로 설정했습니다."));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        assertEquals(List.of(40.0, -13.0), List.of(saved.getDouble("game.center.x"), saved.getDouble("game.center.z")));

        // Test mode starts even with one player, so skip then has the countdown to skip and stop
        // has a game to end.
        alice.performCommand("augment test");
        assertTrue(got("Alice", "테스트 모드로 시작합니다."));
        alice.performCommand("augment skip");
        assertTrue(got("Alice", "시작 카운트다운 단계를 건너뛰었습니다."));
        alice.performCommand("augment stop");
        assertTrue(got("Alice", "관리자가 게임을 강제로 종료했습니다."));
    }

    @Test
    void wrongSubcommandMissingPermissionAndConsoleAreAnswered() {
        Player bob = join("Bob");
        bob.performCommand("augment dance");
        assertTrue(got("Bob", "알 수 없는 명령어입니다: dance"));
        for (String sub : new String[] {"start", "test", "stop", "skip", "status", "setcenter", "reload"}) {
            clearReceived();
            bob.performCommand("augment " + sub);
            // Exact equality proves the refusal is the only line sent, so nothing of the
            // subcommand ran.
            assertEquals(List.of("[증강] 권한이 없습니다."), received("Bob"), sub);
        }
        bob.performCommand("augment choose");
        assertTrue(got("Bob", "선택할 증강이 없습니다."), "choose is everyone's");

        // The console may pass the permission check for setcenter but is still stopped by the
        // player-only rule.
        for (String line : new String[] {"augment", "augment choose", "augment setcenter"}) {
            clearReceived();
            console(line);
            assertEquals(List.of("[증강] 플레이어만 사용할 수 있는 명령어입니다."), received("console"), line);
        }
    }

    @Test
    void tabCompletesSubcommandsActionsNamesAndIds() {
        Player bob = join("Bob");
        Player alice = op("Alice");
        assertEquals(List.of("choose"), complete(bob, "augment "));
        assertEquals(List.of(), complete(bob, "augment admin "));
        // Completions keep the order of the admin subcommand list, and choose is left out because
        // it does not start with s.
        assertEquals(List.of("start", "stop", "skip", "status", "setcenter"), complete(alice, "augment s"));
        // The alias completes too; all three actions starting with re are offered.
        assertEquals(List.of("remove", "reset", "resetall"), complete(alice, "aug admin re"));
        assertEquals(List.of("Bob"), complete(alice, "augment admin give B"));
        assertTrue(complete(alice, "augment admin give Bob sharp").contains("sharpness"));
        // resetall names no player, so its next argument gets nothing.
        assertEquals(List.of(), complete(alice, "augment admin resetall B"));
    }

    /**
     * The typed line is passed whole, so a trailing space asks for completions of an empty next
     * argument.
     */
    private List<String> complete(CommandSender sender, String line) {
        return server.getPluginManager().tabComplete(sender, line);
    }
}
