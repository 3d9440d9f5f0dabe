/*
 * Checks five augments with active or timed effects. quick_reload fires a bow on click no more
 * than once every 150 ms. fisherman gives a rod whose catches sometimes yield a netherite sword,
 * and sky_banish is a nether star that sends one target to y 255. freedom breaks slowness and
 * drops a healing item, and clone spawns a decoy mannequin that blinds its attacker. Local helpers
 * count a player's items, list entities of one class and simulate an air right-click.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 9: quick_reload bow, fisherman, banish star, freedom barrel, clone. */
class SpecialAugmentTest extends PluginTestBase {

    /**
     * Empty inventory slots come back as null and are skipped, and the amounts of every matching
     * stack are summed.
     */
    private int count(Player p, Material type) {
        return Arrays.stream(p.getInventory().getContents())
                .filter(i -> i != null && i.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Filters the server's whole entity list by class, so the order matches the server's list.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return server.getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A right-click into the air (it arrives cancelled) with the held item; true when the plugin denied its use. */
    private boolean use(Player p) {
        // The clicked block is null because the click hits air.
        PlayerInteractEvent event = new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        // DENY means the plugin stopped the vanilla bow draw; when it fires, it fires the arrow
        // itself.
        return event.useItemInHand() == Event.Result.DENY;
    }

    @Test
    void quickReloadFiresOneArrowPerClickAtMostEvery150Ms() throws Exception {
        Player alice = join("Alice");
        alice.getInventory().setItemInMainHand(new ItemStack(Material.BOW));
        alice.getInventory().addItem(new ItemStack(Material.ARROW, 2));
        assertFalse(use(alice), "without the augment the bow draws as usual");

        console("augment admin give Alice quick_reload");
        // The first click with the augment fires one arrow, whose shooter is Alice.
        assertTrue(use(alice));
        assertEquals(alice, all(Arrow.class).get(0).getShooter());
        assertTrue(use(alice), "a click within 150 ms is swallowed");
        assertEquals(1, all(Arrow.class).size());
        // The swallowed second click fires nothing, so exactly one of the two arrows was spent.
        assertEquals(1, count(alice, Material.ARROW));

        // The 150 ms gate is checked by sleeping rather than by server ticks, so it is measured in
        // real time; 200 ms clears it.
        Thread.sleep(200);
        use(alice);
        assertEquals(2, all(Arrow.class).size());
    }

    @Test
    void fishermanGetsARodAndFishesANetheriteSwordAboutOneCatchInFour() {
        Player alice = join("Alice");
        console("augment admin give Alice fisherman");
        // Giving the augment puts exactly one fishing rod into the inventory.
        assertEquals(1, count(alice, Material.FISHING_ROD));
        for (int i = 0; i < 200; i++) {
            server.getPluginManager().callEvent(new PlayerFishEvent(alice, PlayerFishEvent.State.CAUGHT_FISH));
        }
        int swords = count(alice, Material.NETHERITE_SWORD);
        // 200 catches at about one in four expect around 50 swords; the wide 20 to 90 range keeps
        // the random result from failing the test.
        assertTrue(swords > 20 && swords < 90, "swords: " + swords);
    }

    @Test
    void banishStarSendsItsTargetSkywardWithABucketOnce() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        Player carol = join("Carol");
        // Carol is set to spectator so the star can be tried on a target it must ignore.
        carol.setGameMode(GameMode.SPECTATOR);
        console("augment admin give Alice sky_banish");
        // Giving sky_banish places the nether star in the main hand.
        assertEquals(Material.NETHER_STAR, alice.getInventory().getItemInMainHand().getType());

        click(alice, carol);
        assertEquals(1, count(alice, Material.NETHER_STAR), "a spectator is no target");
        click(alice, bob);
        // A valid target lands at y 255, gets a water bucket, and the star leaves Alice's
        // inventory.
        assertEquals(255, bob.getLocation().getY());
        assertEquals(1, count(bob, Material.WATER_BUCKET));
        assertEquals(0, count(alice, Material.NETHER_STAR));
        bob.teleport(alice.getLocation());
        click(alice, bob);
        // Bob is brought back beside Alice; a second click leaves his height unchanged because the
        // star is gone.
        assertEquals(alice.getLocation().getY(), bob.getLocation().getY(), "the star is used up");
    }

    @Test
    void freedomBreaksASlowDownAndItsBarrelHealsWhenPickedUp() {
        Player alice = join("Alice");
        console("augment admin give Alice freedom");
        // Slowness II for 400 ticks, far longer than the 40 ticks in which the augment must clear
        // it.
        alice.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 1));
        ticks(40);
        assertFalse(alice.hasPotionEffect(PotionEffectType.SLOWNESS));
        // Breaking free lowers health from 20 to 18 and drops an item, taken here as the first
        // Item entity.
        assertEquals(18, alice.getHealth(), 1e-9, "breaking free costs 2 health");
        Item barrel = all(Item.class).get(0);

        ticks(12);
        assertTrue(barrel.isDead());
        assertEquals(0, count(alice, Material.HONEY_BOTTLE), "used on the spot, not kept");
        // 12 ticks later the item is collected and used at once: it is dead, no honey bottle stays
        // in the inventory, and health goes from 18 back to the 20 maximum.
        assertEquals(20, alice.getHealth(), 1e-9, "heals up to the maximum");
        alice.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 400, 1));
        ticks(40);
        // A second slowness soon after is left in place, which shows a cooldown is running.
        assertTrue(alice.hasPotionEffect(PotionEffectType.SLOWNESS), "not again while on cooldown");
    }

    @Test
    void cloneAppearsAndBlindsWhoeverHitsIt() {
        // The data file is written before the join so Alice owns clone from the moment she
        // arrives.
        writeData("Alice", "augments:\n  clone: 1\n");
        Player alice = join("Alice");
        Player bob = join("Bob");
        ticks(40);
        Mannequin clone = all(Mannequin.class).get(0);
        // After 40 ticks a mannequin exists, tagged clone_owner with Alice's UUID.
        assertEquals(alice.getUniqueId().toString(), tag(clone, "clone_owner"));

        clone.damage(3, bob);
        assertTrue(clone.isDead() && all(Mannequin.class).isEmpty());
        // A 3-point hit from Bob removes the clone and gives Bob blindness and glowing, while
        // Alice stays unaffected.
        assertTrue(bob.hasPotionEffect(PotionEffectType.BLINDNESS) && bob.hasPotionEffect(PotionEffectType.GLOWING));
        assertFalse(alice.hasPotionEffect(PotionEffectType.BLINDNESS));
        ticks(60);
        // 60 more ticks (3 s) bring no new clone, well short of the 90 s (1800 ticks) wait.
        assertTrue(all(Mannequin.class).isEmpty(), "the next clone waits 90 s");
    }
}
