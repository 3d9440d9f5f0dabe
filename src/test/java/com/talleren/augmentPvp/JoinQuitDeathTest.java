/*
 * Checks how joining, quitting and dying during a game change a player's role and the survivor
 * count. Late joiners and eliminated players come back as spectators. A quit counts as an
 * elimination and can decide the game. A death respawns the player where they fell.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class JoinQuitDeathTest extends PluginTestBase {

    @Test
    void lateJoinerSpectates() {
        join("Alice");
        join("Bob");
        startGame();
        Player carol = join("Carol");
        assertEquals(GameMode.SPECTATOR, carol.getGameMode());
        assertTrue(all("Carol").contains("게임이 진행 중이라 관전 모드로 입장했습니다."));
        assertTrue(carol.activeBossBars().iterator().hasNext());
        // Carol is not a participant, so the count stays at 2 of 2 alive.
        assertTrue(status().contains("생존 2/2"));
    }

    @Test
    void quittingCountsAsElimination() {
        join("Alice");
        Player bob = join("Bob"), carol = join("Carol");
        startGame();
        quit(carol);
        assertTrue(all("Alice").contains("Carol님이 탈락했습니다. (남은 인원 2명)"));
        // Out is out: coming back only lets the quitter watch.
        assertEquals(GameMode.SPECTATOR, join("Carol").getGameMode());
        // Bob's quit leaves Alice alone, which wins her the game.
        quit(bob);
        assertTrue(all("Alice").contains("Alice님이 최후의 1인으로 우승했습니다!"));
    }

    @Test
    void aDeathRespawnsAtItsSpotAsSpectator() throws IOException {
        config("game.grace_period_seconds", 0);
        Player alice = join("Alice"), bob = join("Bob");
        join("Carol");
        startGame();
        bob.damage(2, alice);
        Location spot = bob.getLocation();
        bob.setHealth(0); // a death no hit caused, as /kill
        // Alice's earlier hit is credited in the elimination message, even though the death came
        // from setHealth.
        assertTrue(all("Carol").contains("Bob님이 Alice님에게 탈락했습니다. (남은 인원 2명)"));
        ticks(3);
        assertFalse(bob.isDead());
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        // After the respawn, Bob stands at the X and Z where he died.
        assertEquals(spot.getX(), bob.getLocation().getX());
        assertEquals(spot.getZ(), bob.getLocation().getZ());
        assertTrue(status().contains("생존 2/3"));
    }
}
