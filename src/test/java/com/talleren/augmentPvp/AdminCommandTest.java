/*
 * Checks the /augment admin actions end to end: each test runs command lines as the console or a
 * player, then asserts the replies, the cards out for a player, max health, the saved augment data
 * and the data files. Max health moving between 20 and 22 with toughness is the visible sign that
 * augment effects were applied or taken away.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

/** Job 7: /augment admin token | give | remove | reset | resetall | build. */
class AdminCommandTest extends PluginTestBase {

    @Test
    void tokenGivesBundlesAndReportsTheTotal() {
        Player bob = join("Bob");
        console("augment admin token Bob 2");
        assertTrue(got("console", "Bob님에게 증강 토큰 2개를 지급했습니다. (보유 2개)"));
        // Two tokens queue two bundles, yet three cards are expected out for Bob while the reply
        // still counts two waiting.
        assertEquals(3, cards(bob).size());
        assertTrue(got("Bob", "새 증강 묶음이 대기열에 추가되었습니다. (대기 2개)"));
    }

    @Test
    void giveAndRemoveChangeTheAugmentsAndTheirEffects() {
        Player bob = join("Bob");
        console("augment admin give Bob toughness");
        assertTrue(got("console", "Bob님에게 toughness 증강을 부여했습니다."));
        // Toughness alone lifts max health from the base 20 to 22, so stats are recalculated as
        // soon as it is given.
        assertEquals(22, maxHealth(bob));
        console("augment admin give Bob glass_cannon");
        console("augment admin give Bob glass_cannon");
        // The second give of glass_cannon is refused, as it allows one stack at most.
        assertTrue(got("console", "glass_cannon 증강을 부여하지 못했습니다."), "one stack at most");
        console("augment admin give Bob no_such_thing");
        assertTrue(got("console", "증강 no_such_thing을(를) 찾을 수 없습니다."));

        console("augment admin remove Bob glass_cannon");
        assertTrue(got("console", "Bob님의 glass_cannon 증강을 회수했습니다."));
        // Taking glass_cannon back leaves toughness, so max health stays 22 and the saved data
        // loses the key.
        assertEquals(22, maxHealth(bob));
        assertFalse(saved("Bob").containsKey("glass_cannon"));
        console("augment admin remove Bob glass_cannon");
        assertTrue(got("console", "해당 플레이어는 glass_cannon 증강을 가지고 있지 않습니다."));
    }

    @Test
    void resetClearsOnlineAndOfflinePlayersAndResetAllCountsFiles() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("augment admin give Alice toughness");
        console("augment admin give Bob toughness");
        // Bob quits here, so his later reset works on an offline player known only by his file.
        quit(bob);
        console("augment admin token Alice 1");
        console("augment admin reset Alice");
        assertTrue(cards(alice).isEmpty(), "the reset token's cards close");
        assertTrue(got("console", "Alice님의 증강을 초기화했습니다."));
        assertTrue(saved("Alice").isEmpty());
        assertEquals(20, maxHealth(alice));
        console("augment admin reset Bob");
        assertFalse(dataFile("Bob").exists(), "an offline player's file is deleted");

        console("augment admin give Alice toughness");
        // Carol joins and quits only to leave a file; Bob's is already deleted, so resetall should
        // report two files and still bring online Alice back to 20.
        quit(join("Carol"));
        console("augment admin resetall");
        assertTrue(got("console", "(데이터 파일 2개 삭제)"));
        assertEquals(20, maxHealth(alice));
    }

    @Test
    void buildTogglesBreakingInTheLobby() {
        Player bob = join("Bob");
        // breakBlock is negated, so the asserts read: refused, allowed after the first build
        // toggle, refused after the second.
        assertTrue(!breakBlock(bob, 5, 63, 5), "the lobby is protected");
        console("augment admin build Bob");
        assertTrue(got("Bob", "빌드 권한이 켜졌습니다."));
        assertFalse(!breakBlock(bob, 5, 63, 5));
        console("augment admin build Bob");
        assertTrue(!breakBlock(bob, 5, 63, 5));
    }

    @Test
    void wrongInputAndMissingPermissionAreAnswered() {
        Player bob = join("Bob");
        // Bob lacks augment.admin, so the refusal must come before any token is given and no cards
        // appear.
        bob.performCommand("augment admin token Bob 1");
        assertTrue(got("Bob", "권한이 없습니다.") && cards(bob).isEmpty());
        console("augment admin token Nobody 1");
        assertTrue(got("console", "플레이어 Nobody을(를) 찾을 수 없습니다."));
        console("augment admin token Bob many");
        assertTrue(got("console", "many은(는) 숫자가 아닙니다."));
        console("augment admin give Bob");
        assertTrue(got("console", "사용법: /augment admin give <player> <augmentId>"));
        console("augment admin fly");
        assertTrue(got("console", "/augment admin <token|give|remove|reset|resetall|build>"));
    }
}
