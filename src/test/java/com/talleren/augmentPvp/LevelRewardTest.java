/*
 * Checks that crossing configured player levels outside a match grants augment tokens, with each
 * level granted once per player. level() sets the level and fires the level-change event with the
 * old and new values. grants() counts the reward messages a player received.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

/** Job 5: crossing a configured level outside a match grants a token, once per level. */
class LevelRewardTest extends PluginTestBase {

    private void level(Player p, int level) {
        int old = p.getLevel();
        p.setLevel(level);
        server.getPluginManager().callEvent(new PlayerLevelChangeEvent(p, old, level));
    }

    private long grants(String name) {
        return received(name).stream().filter(l -> l.contains("레벨 보상으로 증강 토큰")).count();
    }

    @Test
    void crossingARewardLevelGrantsAToken() {
        config("level_rewards.enabled", true);
        Player alice = join("Alice");
        level(alice, 3);
        // One token at level 3 opens a card bundle at once.
        assertTrue(got("Alice", "레벨 보상으로 증강 토큰 1개를 받았습니다! (대기 1개"));
        assertEquals(3, cards(alice).size());
    }

    @Test
    void eachRewardLevelGrantsOnceEvenWhenCrossedAgainOrAfterARejoin() {
        config("level_rewards.enabled", true);
        Player alice = join("Alice");
        level(alice, 7);
        // A single jump from 0 to 7 crosses levels 3 and 7 and grants both in one message.
        assertTrue(got("Alice", "토큰 2개를 받았습니다! (대기 2개"), "levels 3 and 7 in one step");
        level(alice, 0);
        // Dropping to 0 and climbing to 8 crosses 3 and 7 again, but both are already claimed.
        level(alice, 8);
        assertEquals(1, grants("Alice"));

        // The quit event is fired before the player is removed, so the plugin goes through a
        // normal disconnect.
        server.getPluginManager().callEvent(new PlayerQuitEvent(alice));
        server.removePlayer(alice);
        alice = join("Alice");
        level(alice, 8);
        // The claimed levels survive the rejoin, so there is still only one grant message.
        assertEquals(1, grants("Alice"));
    }

    @Test
    void noRewardWhenSwitchedOffOrDuringAMatch() {
        Player alice = join("Alice");
        level(alice, 3);
        assertEquals(0, grants("Alice"), "off by default");
        config("level_rewards.enabled", true);
        // Test mode runs a match, and no level rewards are given while it runs.
        console("augment test");
        ticks(20);
        assertTrue(got("Alice", "게임 시작!"));
        level(alice, 3);
        assertEquals(0, grants("Alice"));
    }
}
