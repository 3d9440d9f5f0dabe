/*
 * Checks the plugin's enable, disable and reload. Enable must write the three default files and
 * register the augments and the command. Disable must save player data and remove card entities.
 * Reload must pick up the edited messages and kit from the data folder.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 1: enable and disable; reload re-reads the files in the data folder. */
class LifecycleTest extends PluginTestBase {

    @Test
    void enableWritesDefaultsAndRegistersAugmentsAndCommand() {
        for (String name : new String[] {"config.yml", "messages.yml", "kit.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        // The number in the enable message is the count of registered augments.
        assertTrue(got("AugmentPvp", "증강 PvP 활성화 완료 - 증강 118개 로드됨."));
        Player alice = join("Alice");
        alice.performCommand("augment");
        assertTrue(got("Alice", "내 증강"));
    }

    @Test
    void disableSavesPlayerDataAndRemovesCards() throws Exception {
        Player alice = join("Alice");
        console("augment admin give Alice sharpness");
        console("augment admin token Alice 1");
        assertEquals(3, cards(alice).size());
        // With the data file deleted, the check below sees only what disable writes.
        Files.delete(dataFile("Alice").toPath());

        // Disabling writes Alice's augments to a new data file and removes her open cards.
        server.getPluginManager().disablePlugins();
        assertEquals(1, saved("Alice").get("sharpness"));
        assertTrue(server.getEntities().stream().noneMatch(e -> tag(e, "augment_card") != null));
    }

    @Test
    void reloadRereadsEditedMessagesAndKit() throws Exception {
        Path messages = new File(plugin.getDataFolder(), "messages.yml").toPath();
        Files.writeString(messages, Files.readString(messages)
                .replace("\"<red>권한이 없습니다.\"", "\"<red>관리자 전용!\"")
                .replaceAll("(?m)^  no_token:.*\\n", ""));
        // The kit becomes five diamonds and nothing else.
        Files.writeString(new File(plugin.getDataFolder(), "kit.yml").toPath(), "items:\n  DIAMOND: 5\n");
        Player bob = join("Bob");
        // Only Alice is an operator, so Bob's start is refused with the edited text.
        Player alice = op("Alice");

        alice.performCommand("augment reload");
        assertTrue(got("Alice", "설정과 메시지를 다시 불러왔습니다."));
        bob.performCommand("augment start");
        assertTrue(got("Bob", "관리자 전용!"));
        bob.performCommand("augment choose");
        // A key missing from messages.yml shows up as its own key path.
        assertTrue(received("Bob").contains("[증강] card.no_token"), "a key missing from the file shows itself");

        alice.performCommand("augment start");
        for (Player p : new Player[] {alice, bob}) {
            // Each inventory must hold just the one stack of five diamonds from the reloaded kit.
            assertEquals("[DIAMOND x5]", Arrays.toString(Arrays.stream(p.getInventory().getContents())
                    .filter(i -> i != null).toArray()), "the changed kit, and only it");
        }
    }
}
