/*
 * Follows augment cards from a token grant to a pick. The observable state is the card entities,
 * the messages each player received and the saved player data. Cards are Interaction entities
 * tagged "augment_card" with their augment id; the helpers read those tags, find a card that is
 * not a box, and fire a left click as a damage event. The tests cover card ownership, right and
 * left clicks, the closing timer and reopening, placement in front of the view, the movement lock,
 * boxes that resolve to real augments, and bundles that are stale or whose pick fails.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.junit.jupiter.api.Test;

/** Job 2: augment cards, from a grant to a pick. */
class CardTest extends PluginTestBase {

    /**
     * Returns the ids in the order cards() gives them, so two lists are equal only when the same
     * bundle reopens in the same order.
     */
    private List<String> ids(Player owner) {
        return cards(owner).stream().map(c -> tag(c, "augment_card")).toList();
    }

    /** A card that is no random box, so the pick is the augment itself. */
    private Interaction plainCard(Player owner) {
        Set<String> boxes = Set.of("random_gold", "random_prism", "gold_rush");
        // orElseThrow fails the test if every card in the bundle is a box.
        return cards(owner).stream().filter(c -> !boxes.contains(tag(c, "augment_card"))).findFirst().orElseThrow();
    }

    /**
     * A left click on an Interaction reaches plugins as an entity damage event, so firing one here
     * acts as the click; the return says whether the plugin cancelled it.
     */
    private boolean hit(Player p, Entity target) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK, 1);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void grantShowsThreeCardsAndClickingOneAppliesItAndUsesTheBundle() {
        Player alice = join("Alice");
        // One token opens a bundle of three cards at once.
        console("augment admin token Alice 1");
        assertEquals(3, cards(alice).size());
        assertTrue(got("Alice", "증강을 선택하세요!"));

        Interaction pick = plainCard(alice);
        click(alice, pick);
        assertEquals(1, saved("Alice").get(tag(pick, "augment_card")));
        // After a pick, no card entity is left anywhere on the server.
        assertTrue(server.getEntities().stream().noneMatch(e -> tag(e, "augment_card") != null));
        assertTrue(got("Alice", "증강을 선택했습니다!"));
        // The pick used up the only token, so choose has nothing to reopen.
        alice.performCommand("augment choose");
        assertTrue(got("Alice", "선택할 증강이 없습니다."));
    }

    @Test
    void anotherPlayersCardIsRefusedAndALeftClickPicksOnesOwn() {
        Player alice = join("Alice");
        Player bob = join("Bob");
        console("augment admin token Alice 1");
        Interaction card = plainCard(alice);

        click(bob, card);
        // Bob's left click is cancelled too, so he cannot damage Alice's card.
        assertTrue(hit(bob, card));
        assertTrue(got("Bob", "다른 플레이어의 카드입니다."));
        assertEquals(3, cards(alice).size());
        // Neither of Bob's clicks changed anything: Alice's cards stand and no one owns an
        // augment.
        assertTrue(saved("Alice").isEmpty() && saved("Bob").isEmpty());

        assertTrue(hit(alice, card));
        assertEquals(1, saved("Alice").get(tag(card, "augment_card")));
    }

    @Test
    void cardsCloseAfterTheirTimeAndReopenByCommandOrShiftF() {
        // A duration of 0 closes the cards at the next timer check, and 22 ticks are enough for
        // that check to run.
        config("cards.duration_seconds", 0);
        Player alice = join("Alice");
        console("augment admin token Alice 1");
        List<String> offered = ids(alice);
        ticks(22);
        assertTrue(cards(alice).isEmpty());
        assertTrue(got("Alice", "선택 시간이 지나 카드가 닫혔습니다."));
        // Pending tokens are then recalled through the action bar.
        ticks(60);
        assertTrue(got("Alice", "(actionbar) 선택 대기 중인 증강 1개"));

        alice.performCommand("augment choose");
        assertEquals(offered, ids(alice), "the same bundle again");
        ticks(2);
        alice.setSneaking(true);
        // Sneaking plus the swap-hands key is the shift+F shortcut; the swap is cancelled and the
        // same bundle shows again.
        PlayerSwapHandItemsEvent shiftF = new PlayerSwapHandItemsEvent(alice);
        server.getPluginManager().callEvent(shiftF);
        assertTrue(shiftF.isCancelled());
        assertEquals(offered, ids(alice));
    }

    @Test
    void cardsFollowTheViewAndCanHoldThePlayerInPlace() {
        config("cards.restrict_movement", true);
        Player alice = join("Alice");
        console("augment admin token Alice 1");
        // A one-block step along X is refused while cards are open and restrict_movement is on.
        PlayerMoveEvent step = new PlayerMoveEvent(alice, alice.getLocation(), alice.getLocation().add(1, 0, 0));
        server.getPluginManager().callEvent(step);
        assertTrue(step.isCancelled());
        Entity middle = cards(alice).get(1);
        // At yaw 0 the player faces +Z, so the middle card sits more than two blocks ahead in Z.
        assertTrue(middle.getLocation().getZ() > alice.getLocation().getZ() + 2, "in front, facing +Z");

        Location turned = alice.getLocation();
        turned.setYaw(180);
        PlayerMoveEvent look = new PlayerMoveEvent(alice, alice.getLocation(), turned);
        server.getPluginManager().callEvent(look);
        assertTrue(!look.isCancelled(), "turning stays free");
        // The teleport applies the turn to yaw 180, and 60 ticks later the middle card has moved
        // behind, below the player's Z.
        alice.teleport(look.getTo());
        ticks(60);
        assertTrue(middle.getLocation().getZ() < alice.getLocation().getZ());
    }

    @Test
    void randomBoxAndGoldRushResolveToRealGoldAugments() {
        // Each queued bundle starts with a box, and the loop clicks the first card each time, so
        // both picks go through box resolution.
        writeData("Alice", "offer_queue:\n- random_gold,sharpness,toughness\n- gold_rush,armadillo,beast\n");
        Player alice = join("Alice");
        for (int i = 0; i < 2; i++) {
            alice.performCommand("augment choose");
            click(alice, cards(alice).get(0));
        }
        clearReceived();
        alice.performCommand("augment");
        // Two picks give three augments in total, so at least one box yields more than one; the
        // received lines are printed on failure.
        assertTrue(received("Alice").contains("[증강] 내 증강 (총 3개)"), received("Alice").toString());
        List<String> owned = received("Alice").stream().filter(l -> l.contains("] x")).toList();
        // Owned augments are the lines containing "] x"; each must carry the gold tag and none the
        // box names.
        assertTrue(owned.size() >= 2 && owned.stream().allMatch(l -> l.contains("[골드]")), owned.toString());
        assertTrue(owned.stream().noneMatch(l -> l.contains("무작위") || l.contains("황금 러시")), owned.toString());
    }

    @Test
    void aStaleBundleIsSkippedAndAFailedPickKeepsTheCards() {
        // Alice already owns one glass_cannon stack, and the first queued bundle names an id that
        // is not registered.
        writeData("Alice", "augments:\n  glass_cannon: 1\noffer_queue:\n- retired_augment,sharpness,toughness\n"
                + "- glass_cannon,beast,armadillo\n");
        Player alice = join("Alice");
        alice.performCommand("augment choose");
        assertEquals(List.of("glass_cannon", "beast", "armadillo"), ids(alice), "a bundle with an unknown id is dropped");

        // Glass cannon already has its one stack, so this pick fails and leaves the bundle open
        // for another choice.
        click(alice, cards(alice).get(0));
        assertTrue(got("Alice", "증강을 적용하지 못했습니다."), "glass cannon has its one stack");
        assertEquals(3, cards(alice).size());
        click(alice, cards(alice).get(1));
        assertEquals(1, saved("Alice").get("beast"));
    }
}
