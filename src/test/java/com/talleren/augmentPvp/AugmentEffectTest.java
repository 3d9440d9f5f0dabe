/*
 * Drives the plugin through console commands on the mock server, then reads player and mob stats
 * back to pin down what owned augments do. Attribute augments are checked by stack count and on
 * removal. Hook augments are checked on apply, on hits, on fall damage, on kills and on the
 * per-second tick. Cleave's cooldown, ashe's stun and armor_break's renewal each get a test of
 * their own. The expected values work out from 20 base health for both the player and the zombie.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 3: what owned augments do to their owner's stats and through their hooks. */
class AugmentEffectTest extends PluginTestBase {

    @Test
    void ownedAugmentsSetAttributesByStacksAndDropThemWhenRemoved() {
        Player alice = join("Alice");
        console("augment admin give Alice toughness");
        // Each toughness stack adds 2 to the 20 base, so one stack gives 22 and two give 24.
        assertEquals(22, maxHealth(alice));
        console("augment admin give Alice toughness");
        assertEquals(24, maxHealth(alice), "a second stack adds on, once");
        console("augment admin give Alice glass_cannon");
        // Glass cannon multiplies after the flat bonus, so 24 becomes 16.8, and current health
        // must drop with it.
        assertEquals(24 * 0.7, maxHealth(alice), 1e-9);
        assertEquals(24 * 0.7, alice.getHealth(), 1e-9, "health is cut down to the new maximum");

        console("augment admin remove Alice toughness");
        console("augment admin remove Alice glass_cannon");
        // With both removed, the maximum must return to exactly 20, so no modifier may be left
        // behind.
        assertEquals(20, maxHealth(alice));
    }

    @Test
    void hooksActOnApplyAttackDamageKillAndEachSecond() {
        Player alice = join("Alice");
        World arena = arena(alice);
        for (String id : new String[] {"glass_cannon", "fall_adapt", "blood_absorb", "vitality", "diamond_loadout"}) {
            console("augment admin give Alice " + id);
        }
        // diamond_loadout is checked first, by the helmet and sword it puts in the inventory when
        // applied.
        assertEquals(Material.DIAMOND_HELMET, alice.getInventory().getHelmet().getType());
        assertTrue(Arrays.stream(alice.getInventory().getContents())
                .anyMatch(i -> i != null && i.getType() == Material.DIAMOND_SWORD));

        Zombie zombie = zombie(arena, 2, 2);
        // The 1 damage plus glass cannon's 4 takes the 20-health zombie to 15.
        zombie.damage(1, alice);
        assertEquals(15, zombie.getHealth(), 1e-9, "glass cannon adds 4");
        // Max health is 20 × 0.7 = 14 and health already sits there; fall_adapt turns the 10 fall
        // damage into 3, leaving 11.
        alice.damage(10, null, DamageCause.FALL);
        assertEquals(14 - 3, alice.getHealth(), 1e-9, "at glass cannon's 14 max, fall damage cut by 70%");
        alice.setHealth(5);
        // 20 damage kills the zombie at 15, which sets off blood_absorb: 5 + 2 = 7.
        zombie.damage(20, alice);
        assertEquals(7, alice.getHealth(), 1e-9, "a mob kill heals 2");
        // Across these 40 ticks the test expects exactly one 0.5 heal from vitality, landing on
        // 7.5.
        ticks(40);
        assertEquals(7.5, alice.getHealth(), 1e-9, "fed, vitality heals 0.5 a second");
    }

    @Test
    void cooldownGatedAugmentActsOnceThenWaitsForItsCooldown() throws Exception {
        Player alice = join("Alice");
        World arena = arena(alice);
        console("augment admin give Alice cleave");
        Zombie target = zombie(arena, 2, 2);
        Zombie beside = zombie(arena, 3, 2);

        // The hit splashes 40% of its 5, so the zombie one block over loses 2 and drops from 20 to
        // 18.
        target.damage(5, alice);
        assertEquals(18, beside.getHealth(), 1e-9, "40% of the hit splashes over");
        target.damage(5, alice);
        assertEquals(18, beside.getHealth(), 1e-9, "not again within 100 ms");
        // Real time passes here rather than ticks, since the assertions measure the cooldown in
        // milliseconds; 150 ms clears the 100 ms.
        Thread.sleep(150);
        target.damage(5, alice);
        assertEquals(16, beside.getHealth(), 1e-9, "again once the cooldown has run out");
    }

    @Test
    void asheStunStopsJumpsForItsThreeSecondsWithoutAJumpBoost() {
        Player alice = join("Alice");
        World arena = arena(alice);
        console("augment admin give Alice ashe");
        Zombie zombie = zombie(arena, 2, 2);
        // A real arrow launched by Alice is the damager, so each hit counts as one of her arrow
        // hits.
        Arrow arrow = alice.launchProjectile(Arrow.class);
        // A stun is a 5% roll per arrow hit; its Slowness VII tells it from the hit's Slowness II.
        for (int i = 0; i < 1000 && (zombie.getPotionEffect(PotionEffectType.SLOWNESS) == null
                || zombie.getPotionEffect(PotionEffectType.SLOWNESS).getAmplifier() < 6); i++) {
            // At a 5% chance per hit, 1000 tries leave a vanishing chance of no stun, and the tiny
            // damage keeps the zombie alive throughout.
            zombie.damage(0.001, arrow);
        }
        // The stun holds jump strength at 0 through the attribute, not through a potion effect.
        assertEquals(0, zombie.getAttribute(Attribute.JUMP_STRENGTH).getValue());
        assertNull(zombie.getPotionEffect(PotionEffectType.JUMP_BOOST), "an unsigned amplifier would launch it");
        ticks(60);
        // After 60 ticks, the stun's three seconds, jump strength is back at 0.42.
        assertEquals(0.42, zombie.getAttribute(Attribute.JUMP_STRENGTH).getValue(), 1e-9);
    }

    @Test
    void aRenewedArmorShredLastsItsOwnFullDuration() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        arena(alice, bob, carol);
        // Switched off so that hits between players in the lobby count as attacks.
        config("game.pvp_only_during_game", false);
        console("augment admin give Alice armor_break");
        console("augment admin give Carol armor_break");
        // A base of 10 makes the halving visible: one shred leaves 5.
        bob.getAttribute(Attribute.ARMOR).setBaseValue(10);

        bob.damage(1, alice);
        assertEquals(5, bob.getAttribute(Attribute.ARMOR).getValue(), 1e-9);
        ticks(60);
        // Carol's hit lands 60 ticks into Alice's shred and renews it.
        bob.damage(1, carol);
        ticks(60);
        // 120 ticks after Alice's hit her shred has ended, yet Carol's shred, only 60 ticks old,
        // must still hold armor at 5.
        assertEquals(5, bob.getAttribute(Attribute.ARMOR).getValue(), 1e-9, "the first shred's end leaves the second");
        ticks(40);
        // 100 ticks after Carol's hit her shred has run out too, and the full 10 returns.
        assertEquals(10, bob.getAttribute(Attribute.ARMOR).getValue(), 1e-9);
    }
}
