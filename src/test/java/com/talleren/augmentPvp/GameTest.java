/*
 * Plays whole games on the mock server and checks each phase through broadcast messages, status
 * text, player state and the world border. A game moves from the start countdown to the grace
 * period, then to the border wait and shrink. It ends with a winner, a draw or an admin stop.
 * config() shortens each phase so ticks() can run it through. Other tests cover scatter spacing,
 * test mode, kicking on death, the editable kit, the deathmatch, anti-camp reveals and augment
 * grants.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class GameTest extends PluginTestBase {

    /**
     * Joins everything the receiver got into one string, so each expected line can be found
     * anywhere in it, and prints that text when a line is missing.
     */
    private void assertSaw(String receiver, String... lines) {
        String seen = all(receiver);
        for (String line : lines) assertTrue(seen.contains(line), line + " not in:\n" + seen);
    }

    @Test
    void gameRunsFromStartToWinner() throws IOException {
        // A two-second countdown and grace period with no border wait keep the whole run to a few
        // seconds of ticks.
        config("game.start_countdown_seconds", 2, "game.grace_period_seconds", 2, "game.border.wait_seconds", 0);
        Player alice = join("Alice"), bob = join("Bob");
        alice.setOp(true);
        // Bob gets cards in the lobby so the test can see the reset at start close them.
        console("augment admin token Bob 1");
        alice.performCommand("augment start");
        assertSaw("Bob", "2초 후 게임이 시작됩니다!");
        assertTrue(cards(bob).isEmpty(), "cards opened in the lobby close with the reset");
        for (Player p : List.of(alice, bob)) {
            assertEquals(Material.IRON_SWORD, p.getInventory().getItem(0).getType());
            assertEquals(Material.IRON_BOOTS, p.getInventory().getBoots().getType());
            assertTrue(p.isInvulnerable());
            // 0.5, 0.5 is the centre of the spawn block, where no scattered player may be left.
            assertFalse(p.getLocation().getX() == 0.5 && p.getLocation().getZ() == 0.5, "scattered off the spawn");
            assertEquals(64.0, p.getLocation().getY(), "on the ground");
            // step() returns false when the move is refused.
            assertFalse(step(p, 1, 0), "frozen in the countdown");
            PlayerMoveEvent turn = new PlayerMoveEvent(p, p.getLocation(), p.getLocation());
            turn.getTo().setYaw(90);
            server.getPluginManager().callEvent(turn);
            assertFalse(turn.isCancelled(), "turning the head stays free");
            assertTrue(p.activeBossBars().iterator().hasNext());
        }
        // The scatter places one pair of players close together; with only two players, that pair
        // is Alice and Bob.
        assertTrue(alice.getLocation().distanceSquared(bob.getLocation()) < 23 * 23, "the close pair lands together");
        bob.damage(5, alice);
        // Hits during the countdown do nothing, since players are invulnerable.
        assertEquals(20.0, bob.getHealth());

        // 60 ticks carry the game past the two-second countdown into the grace period.
        ticks(60);
        assertSaw("Alice", "게임 시작!");
        assertFalse(alice.isInvulnerable());
        assertTrue(step(alice, 1, 0));
        bob.damage(4, alice);
        bob.damage(4, null, DamageCause.FALL);
        // Both Alice's 4 and the 4 fall damage are cancelled, leaving 20.
        assertEquals(20.0, bob.getHealth(), "no PvP and no fall damage in the grace");

        // 40 more ticks end the two-second grace, and with no border wait the shrink begins at
        // once.
        ticks(40);
        assertSaw("Alice", "PvP 활성화!", "자기장이 반경 220까지 15초 동안 줄어듭니다!");
        bob.damage(4, alice);
        bob.damage(4, null, DamageCause.FALL);
        // Now both count: 20 - 4 - 4 = 12.
        assertEquals(12.0, bob.getHealth());
        ticks(20);
        assertTrue(bob.getWorld().getWorldBorder().getSize() < 500);

        // Bob's death leaves one player alive, which ends the game within this call, so the
        // elimination, win and ranking messages are already there.
        bob.damage(100, alice);
        assertSaw("Bob", "Bob님이 Alice님에게 탈락했습니다. (남은 인원 1명)", "Alice님이 최후의 1인으로 우승했습니다!",
                "1위 ★ Alice 킬 1", "2위 Bob 킬 0", "게임이 끝났습니다.");
        // Bob is not left on the death screen.
        assertFalse(bob.isDead());
        assertTrue(bob.getWorld().getEntitiesByClass(Item.class).isEmpty(), "drops cleaned");
        assertTrue(bob.getWorld().getWorldBorder().getSize() > 1000, "border reset");
        // The return to the lobby, with its game mode, spawn position and empty inventory, follows
        // a few ticks later.
        ticks(4);
        for (Player p : List.of(alice, bob)) {
            assertEquals(GameMode.SURVIVAL, p.getGameMode());
            assertEquals(0.5, p.getLocation().getX());
            assertEquals(0.5, p.getLocation().getZ());
            assertNull(p.getInventory().getItem(0));
            assertFalse(p.activeBossBars().iterator().hasNext());
        }
        // 120 more ticks bring the status back to waiting.
        ticks(120);
        assertTrue(status().contains("대기 중"));
    }

    @Test
    void scatterKeepsAllButTheClosePairApart() {
        // Five players give ten pairs to check.
        List<Player> players = Stream.of("A", "B", "C", "D", "E").map(this::join).toList();
        console("augment start");
        int close = 0;
        for (int i = 0; i < players.size(); i++) {
            for (int j = i + 1; j < players.size(); j++) {
                double d = Math.sqrt(players.get(i).getLocation().distanceSquared(players.get(j).getLocation()));
                // Exactly one of the ten pairs may lie under 23 blocks, and every other pair must
                // be at least 30 apart, the min_spacing the message names.
                if (d < 23) close++;
                else assertTrue(d >= 30, "min_spacing 30, got " + d);
            }
        }
        assertEquals(1, close);
    }

    @Test
    void onlyTestModeStartsShortAndItNeverCrownsAWinner() {
        Player alice = join("Alice"), bob = join("Bob");
        // A creative player is not counted by a normal start, which leaves only one participant.
        bob.setGameMode(GameMode.CREATIVE);
        console("augment start");
        assertSaw("console", "참가 인원이 부족합니다. (최소 2명, 현재 1명)");
        console("augment test");
        ticks(20);
        assertTrue(status().contains("생존 2/2"), "creative players join a test game");
        // The skip ends the grace period so Alice's hit can kill Bob.
        console("augment skip");
        bob.damage(100, alice);
        ticks(20);
        // One alive out of two would end a normal game; in test mode the game keeps running and no
        // win is announced.
        assertTrue(status().contains("진행 중 | 생존 1/2"));
        assertFalse(all("Alice").contains("우승"));
    }

    @Test
    void drawWhenEveryParticipantLeaves() throws IOException {
        config("game.start_countdown_seconds", 2);
        Player carol = join("Carol");
        // Carol spectates from the start, so she is not a participant but still gets the result.
        carol.setGameMode(GameMode.SPECTATOR);
        Player alice = join("Alice"), bob = join("Bob");
        console("augment start");
        quit(alice);
        quit(bob);
        // 80 ticks pass the two-second countdown, and with no participant left the game ends in a
        // draw.
        ticks(80);
        assertSaw("Carol", "생존자가 없어 무승부로 끝났습니다.");
    }

    @Test
    void kickModeKicksTheEliminatedAndPlayGoesOn() throws IOException {
        config("game.on_death", "kick", "game.grace_period_seconds", 0);
        Player alice = join("Alice"), bob = join("Bob");
        // A third player keeps the game going after Bob is out.
        join("Carol");
        startGame();
        bob.damage(100, alice);
        ticks(1);
        assertSaw("Bob", "(kick) [증강] 탈락했습니다. 다음 게임에서 만나요!");
        // The kick removes Bob from the server, and the game goes on with 2 of 3 alive.
        assertNull(server.getPlayer(bob.getUniqueId()));
        assertTrue(status().contains("진행 중 | 생존 2/3"));
    }

    @Test
    void stopSkipStatusAndSetCenter() throws IOException {
        config("game.start_countdown_seconds", 5);
        Player alice = join("Alice"), bob = join("Bob");
        alice.setOp(true);
        // With no game running, stop and skip only answer that there is nothing to do; their
        // messages are checked at the end.
        console("augment stop");
        console("augment skip");
        assertTrue(status().contains("대기 중"));
        alice.teleport(new Location(alice.getWorld(), 100.5, 64, -49.5));
        alice.performCommand("augment setcenter");
        // The center is reported by block coordinates: 100.5 and -49.5 floor to 100 and -50.
        assertSaw("Alice", "게임 중심을 world 100, -50로 설정했습니다.");

        console("augment start");
        // The second start is refused because a game is already under way.
        console("augment start");
        assertTrue(status().contains("시작 준비 (5초)"));
        console("augment skip");
        // Skipping the countdown starts the game at once, with zero seconds elapsed.
        assertTrue(status().contains("진행 중 | 생존 2/2 | 경과 0초"));
        console("augment skip");
        bob.damage(4, alice);
        // With the grace skipped, Alice's 4 damage takes Bob from 20 to 16.
        assertEquals(16.0, bob.getHealth(), "skipping the grace opens PvP");
        // This third skip passes the border wait, and stop then ends the game by force.
        console("augment skip");
        console("augment stop");
        assertSaw("console", "진행 중인 게임이 없습니다.", "건너뛸 단계가 없습니다.", "이미 게임이 진행 중입니다.",
                "시작 카운트다운 단계를 건너뛰었습니다.", "평화시간 단계를 건너뛰었습니다.", "보더 축소 대기 단계를 건너뛰었습니다.",
                "관리자가 게임을 강제로 종료했습니다.");
        ticks(4);
        for (Player p : List.of(alice, bob)) {
            // Players go back to the set center, not to the world spawn.
            assertEquals(100.5, p.getLocation().getX(), "back to the set center");
            assertEquals(-49.5, p.getLocation().getZ());
        }
        assertTrue(status().contains("종료 중"));
    }

    @Test
    void bothPlayersGetTheKitAsEditedAndReloaded() throws IOException {
        File folder = plugin.getDataFolder();
        for (String name : List.of("config.yml", "messages.yml", "kit.yml")) assertTrue(new File(folder, name).isFile(), name);
        Files.writeString(new File(folder, "kit.yml").toPath(),
                "items:\n  DIAMOND_SWORD: 1\n  ARROW: 0\narmor:\n  helmet: ''\n  boots: DIAMOND_BOOTS\n");
        console("augment reload");
        Player alice = join("Alice"), bob = join("Bob");
        // The TNT shows that the kit replaces whatever the player carried before.
        alice.getInventory().addItem(new ItemStack(Material.TNT));
        startGame();
        for (Player p : List.of(alice, bob)) {
            PlayerInventory inv = p.getInventory();
            assertEquals(Material.DIAMOND_SWORD, inv.getItem(0).getType());
            assertNull(inv.getItem(1), "nothing else: no arrows, no old items");
            assertNull(inv.getHelmet());
            assertEquals(Material.DIAMOND_BOOTS, inv.getBoots().getType());
        }
    }

    @Test
    void deathmatchLeavesTheLastOneStanding() throws IOException {
        // A one-second shrink with a step of 1000 takes the border straight to its final size, and
        // with no delay the deathmatch follows at once.
        config("game.grace_period_seconds", 0, "game.border.wait_seconds", 0, "game.border.shrink_seconds", 1,
                "game.border.shrink_step", 1000, "game.deathmatch.delay_seconds", 0, "game.anti_camp.enabled", false);
        Player alice = join("Alice"), bob = join("Bob");
        startGame();
        // 300 ticks, 15 seconds, cover the border, the deathmatch and the win.
        ticks(20 * 15);
        assertSaw("Alice", "자기장이 최종 크기에 도달했습니다.", "데스매치!", "최후의 1인으로 우승했습니다!");
        // Once the win is decided, no further deathmatch hit may kill either player.
        assertFalse(alice.isDead() || bob.isDead(), "no deathmatch hit after the game ended");
    }

    @Test
    void antiCampRevealsHidersUntilTheyFight() throws IOException {
        // With the reveal at 5 seconds and the warning 2 seconds before it, a player who has not
        // fought is warned at 3 seconds and revealed at 5; the long border wait keeps the border
        // out of the way.
        config("game.grace_period_seconds", 0, "game.anti_camp.reveal_seconds", 5, "game.anti_camp.warn_seconds", 2,
                "game.border.wait_seconds", 600);
        Player alice = join("Alice"), bob = join("Bob");
        startGame();
        // 60 ticks reach the warning at 3 seconds.
        ticks(60);
        assertSaw("Alice", "(actionbar) ⚠ 2초 안에 교전하지 않으면 위치가 전체 공개됩니다!");
        // At 100 ticks Alice is revealed to the others by her block X and starts to glow.
        ticks(40);
        assertSaw("Bob", "Alice님이 숨어 있습니다! world " + alice.getLocation().getBlockX());
        assertTrue(alice.hasPotionEffect(PotionEffectType.GLOWING));
        // A hit counts as fighting for both players, and both glows are gone within 20 ticks.
        bob.damage(1, alice);
        ticks(20);
        assertFalse(alice.hasPotionEffect(PotionEffectType.GLOWING) || bob.hasPotionEffect(PotionEffectType.GLOWING));
    }

    @Test
    void grantsAtStartOnTimeAndForKills() throws IOException {
        config("game.grace_period_seconds", 0, "game.augment_grants.on_start.enabled", true,
                "game.augment_grants.time.interval_seconds", 10, "game.augment_grants.kills.per_kills", 1);
        Player alice = join("Alice"), bob = join("Bob");
        Player carol = join("Carol");
        startGame();
        // 200 ticks make one 10-second interval.
        ticks(200);
        bob.damage(100, alice);
        assertSaw("Alice", "시작 보급", "정기 보급", "Alice님 1킬 달성!");
        clearReceived();
        alice.performCommand("augment");
        carol.performCommand("augment");
        // Alice has the start, interval and kill grants, so 3 are pending; Carol has no kill, so 2
        // are pending.
        assertSaw("Alice", "선택 대기 중인 증강 3개");
        assertSaw("Carol", "선택 대기 중인 증강 2개");
    }
}
