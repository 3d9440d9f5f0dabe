/*
 * Checks that the plugin guards its lobby world while no game runs, and what lifts that guard. For
 * an ordinary player it blocks block breaking and placing, damage, hunger loss and mob spawns.
 * Build mode or a running game lifts parts of this. Each test acts through PluginTestBase helpers
 * that raise the events a client or the console would. The local cancelled() helper reports
 * whether some listener vetoed an event.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.junit.jupiter.api.Test;

class LobbyProtectionTest extends PluginTestBase {

    /**
     * The plugin manager runs the event through the listeners first, so reading the flag
     * afterwards tells whether any of them cancelled it.
     */
    private <E extends Event & Cancellable> boolean cancelled(E event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void lobbyIsProtected() throws IOException {
        Player bob = join("Bob");
        World w = bob.getWorld();
        assertFalse(breakBlock(bob, 3, 63, 3));
        // breakBlock only sets air when the event was not cancelled, so unchanged grass confirms
        // the refusal took effect.
        assertEquals(Material.GRASS_BLOCK, w.getBlockAt(3, 63, 3).getType());
        assertFalse(place(bob, 3, 64, 3, Material.STONE));
        assertEquals(Material.AIR, w.getBlockAt(3, 64, 3).getType());
        bob.damage(5);
        // A 5-point hit leaves the player at the full 20, so lobby damage is swallowed.
        assertEquals(20.0, bob.getHealth());
        assertTrue(cancelled(new FoodLevelChangeEvent(bob, 19)), "no hunger");
        bob.setFoodLevel(15);
        // A drop from the starting level to 19 was cancelled, but a rise from 15 to 18 passes, so
        // only the loss of food is blocked.
        assertFalse(cancelled(new FoodLevelChangeEvent(bob, 18)), "eating still works");
        // The spawned zombie comes back invalid, meaning the lobby refused the spawn.
        assertFalse(w.spawnEntity(new Location(w, 5, 64, 5), EntityType.ZOMBIE).isValid());

        // With only "arena" listed, the world Bob stands in is no longer managed, and the helper
        // reloads the config before the next step.
        config("gameplay.enabled_worlds", List.of("arena"));
        assertTrue(breakBlock(bob, 3, 63, 3), "worlds the plugin does not manage are left alone");
    }

    @Test
    void buildModeBypassesTheLobby() {
        Player bob = join("Bob");
        console("augment admin build Bob");
        assertTrue(breakBlock(bob, 3, 63, 3));
        assertTrue(place(bob, 3, 64, 3, Material.STONE));
        // The same command toggles build mode, so this second call turns it off again and the next
        // break is refused.
        console("augment admin build Bob");
        assertFalse(breakBlock(bob, 4, 63, 4));
    }

    @Test
    void theGameLiftsItButNaturalMonstersStayOut() {
        join("Alice");
        Player bob = join("Bob");
        World w = bob.getWorld();
        console("augment start");
        assertFalse(breakBlock(bob, 3, 63, 3), "the countdown is still before the game");
        // Twenty ticks run the start countdown down to zero, as startGame() in the base class
        // does.
        ticks(20);
        assertTrue(breakBlock(bob, 3, 63, 3));
        bob.damage(5);
        assertEquals(15.0, bob.getHealth());
        assertFalse(cancelled(new FoodLevelChangeEvent(bob, 19)));
        Zombie natural = new Zombie(new Location(w, 5, 64, 5));
        // Even during a game, a spawn with the NATURAL reason is cancelled, while the plugin's own
        // spawnEntity call below still succeeds.
        assertTrue(cancelled(new CreatureSpawnEvent(natural, CreatureSpawnEvent.SpawnReason.NATURAL)));
        assertTrue(w.spawnEntity(new Location(w, 5, 64, 5), EntityType.ZOMBIE).isValid(), "plugin spawns go through");
    }
}
