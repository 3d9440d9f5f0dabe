/*
 * Checks that held items stop losing durability only while a game runs with infinite_durability
 * on. wears() fires the item damage event a hit would cause and reports whether the plugin let it
 * through.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DurabilityTest extends PluginTestBase {

    /** The held item is about to wear by one, as after a hit; true if it may. */
    private boolean wears(Player p) {
        PlayerItemDamageEvent event = new PlayerItemDamageEvent(p, p.getInventory().getItemInMainHand(), 1);
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    @Test
    void itemsKeepTheirDurabilityOnlyDuringAGame() throws IOException {
        config("game.infinite_durability", true);
        Player alice = join("Alice");
        // Bob is the second player, so startGame has enough participants to run.
        join("Bob");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        assertTrue(wears(alice), "the lobby wears items");
        startGame();
        assertFalse(wears(alice));
        // Switching the setting off mid-game takes effect on the very next event.
        config("game.infinite_durability", false);
        assertTrue(wears(alice), "the setting off wears items in a game");
    }
}
