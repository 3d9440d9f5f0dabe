/*
 * Checks what players see of the game: the tab list header, footer and name prefixes, the boss
 * bar, and a per-player sidebar. Components are flattened to plain text, so the assertions compare
 * characters without formatting. The lobby, a running game with a late spectator, and an admin
 * stop are each compared against exact strings.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

class HudTest extends PluginTestBase {

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }

    @Test
    void tabListAndBossBarFollowTheGame() {
        Player alice = join("Alice"), carol = join("Carol");
        join("Bob");
        // The tab list is refreshed on a timer, so 60 ticks let it catch up.
        ticks(60);
        assertEquals("증강 PvP\n○ 대기 중 | 접속 3명", plain(alice.playerListHeader()));
        assertTrue(plain(alice.playerListFooter()).contains("/aug 로 내 증강 확인"));
        assertEquals("· Alice", plain(alice.playerListName()));

        startGame();
        // The skip ends the grace period so the 100 damage can kill Carol.
        console("augment skip");
        carol.damage(100, alice);
        Player dave = join("Dave");
        ticks(20);
        // Carol still counts among the 3 participants but not among the 2 alive; Dave joined late
        // and is in neither count.
        assertEquals("증강 PvP\n◆ 게임 진행 중\n생존 2 / 참가 3명", plain(alice.playerListHeader()));
        // Alive, eliminated and spectating players each get a prefix of their own.
        assertEquals("● Alice", plain(alice.playerListName()));
        assertEquals("☠ Carol", plain(carol.playerListName()));
        assertEquals("◌ Dave", plain(dave.playerListName()));
        BossBar bar = alice.activeBossBars().iterator().next();
        assertEquals("다음 축소까지 19초 | 반경 250 | 생존 2", plain(bar.name()));

        console("augment stop");
        // Stopping the game removes the boss bar.
        assertFalse(alice.activeBossBars().iterator().hasNext());
    }

    @Test
    void sidebarAndNameShowAugmentsAndTokens() {
        Player alice = join("Alice");
        console("augment admin give Alice armadillo");
        console("augment admin token Alice 1");
        ticks(60);
        assertEquals("· Alice [◆1] ▶", plain(alice.playerListName()));
        Scoreboard board = alice.getScoreboard();
        // Each player gets a board of their own, so one player's sidebar does not appear on anyone
        // else's.
        assertNotSame(server.getScoreboardManager().getMainScoreboard(), board);
        Objective sidebar = board.getObjective("aug_syn");
        assertEquals(DisplaySlot.SIDEBAR, sidebar.getDisplaySlot());
        assertTrue(board.getEntries().stream().anyMatch(e -> e.contains("방어")), board.getEntries().toString());
        assertTrue(board.getEntries().stream().anyMatch(e -> e.contains("생존자")));

        // Removing armadillo, Alice's only augment, unregisters the sidebar objective within 20
        // ticks.
        console("augment admin remove Alice armadillo");
        ticks(20);
        assertNull(board.getObjective("aug_syn"));
    }
}
