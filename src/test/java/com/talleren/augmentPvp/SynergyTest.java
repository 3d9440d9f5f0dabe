/*
 * Checks synergies. Each augment carries tags, and owning enough augments that share a tag reaches
 * a tier. A tier grants a passive, such as extra max health or a potion effect kept renewed, or an
 * effect on hit. Tests give and remove augments with console admin commands, then read max health,
 * potion effects, the /augment listing and the text of offer cards from `augment choose`. Turning
 * gameplay.synergy_enabled off removes the passives.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 4: tags counted over owned augments give tiers, passives and procs, shown on cards and in /augment. */
class SynergyTest extends PluginTestBase {

    @Test
    void twoSurvivorAugmentsGiveTierOneAndShowInAugment() {
        Player alice = join("Alice");
        console("augment admin give Alice toughness");
        console("augment admin give Alice second_wind");
        // Base 20 plus 2 from toughness plus 4 from survivor tier 1 gives 26.
        assertEquals(20 + 2 + 4, alice.getAttribute(Attribute.MAX_HEALTH).getValue(), "toughness 2, tier 1 adds 4");

        alice.performCommand("augment");
        List<String> lines = received("Alice");
        // The listing shows the survivor synergy at one star, with the 2-augment step ticked (max
        // health up) and the 4-augment step crossed (less damage taken); lines must match exactly,
        // indent included.
        assertTrue(lines.containsAll(List.of("활성 시너지", "  - 생존자 ★", "      ✔ 2개: 최대 체력 증가",
                "      ✘ 4개: 받는 피해 감소")), lines.toString());

        config("gameplay.synergy_enabled", false);
        // With synergies off only toughness remains: 20 + 2 = 22.
        assertEquals(22, alice.getAttribute(Attribute.MAX_HEALTH).getValue(), "switched off, the passive goes");
    }

    @Test
    void potionPassiveComesWithTheTierStaysAndGoesWithIt() {
        Player alice = join("Alice");
        console("augment admin give Alice flame_brand");
        assertFalse(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        console("augment admin give Alice firestarter");
        // One fire augment gives nothing; the second reaches fire tier 1 and fire resistance
        // appears at once.
        assertTrue(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE), "fire tier 1");

        ticks(300);
        // 300 ticks is 15 s, longer than the effect's 13 s, so it must have been renewed.
        assertTrue(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE), "renewed before its 13 s run out");
        alice.setHealth(0);
        alice.spigot().respawn();
        assertTrue(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE), "put back after a death");
        console("augment admin remove Alice firestarter");
        // Removing firestarter drops back below tier 1, and the effect is removed with it.
        assertFalse(alice.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
    }

    @Test
    void tricksterTierOneMakesTheTargetGlow() {
        Player alice = join("Alice");
        // The zombies are hit in the unmanaged arena, where lobby protection does not apply.
        World arena = arena(alice);
        console("augment admin give Alice sapping_strike");
        Zombie first = zombie(arena, 2, 2);
        first.damage(1, alice);
        // One trickster augment is below tier 1, so the first hit adds no glow.
        assertFalse(first.hasPotionEffect(PotionEffectType.GLOWING));

        console("augment admin give Alice caltrops");
        Zombie second = zombie(arena, 2, 2);
        second.damage(1, alice);
        assertTrue(second.hasPotionEffect(PotionEffectType.GLOWING));
        // With two trickster augments the hit adds glowing, but not slowness, which needs four.
        assertFalse(second.hasPotionEffect(PotionEffectType.SLOWNESS), "tier 2 needs four");
    }

    @Test
    void aCardShowsTheSynergyItWouldRaise() {
        // Alice owns one survivor augment and has a pending offer of three comma-separated ids.
        writeData("Alice", "augments:\n  toughness: 1\noffer_queue:\n- second_wind,sharpness,iron_skin\n");
        Player alice = join("Alice");
        alice.performCommand("augment choose");
        String secondWind = cardText("second_wind");
        // Taking second_wind would raise survivor from one to two, so its card marks the new tier
        // with ▲.
        assertTrue(secondWind.contains("시너지") && secondWind.contains("▲ 생존자 ★"), secondWind);
        String sharpness = cardText("sharpness");
        // sharpness carries the gladiator tag, and taking it reaches no new tier, so no ▲ appears.
        assertTrue(sharpness.contains("검투사") && !sharpness.contains("▲"), sharpness);
    }

    /**
     * Finds the first TextDisplay tagged augment_card with this id, throwing if none exists, and
     * returns its text without formatting.
     */
    private String cardText(String id) {
        TextDisplay card = server.getEntities().stream().filter(e -> e instanceof TextDisplay
                && id.equals(tag(e, "augment_card"))).map(e -> (TextDisplay) e).findFirst().orElseThrow();
        return PlainTextComponentSerializer.plainText().serialize(card.text());
    }
}
