/*
 * Checks the per-player file players/<uuid>.yml. It is written when the player quits and on a
 * timer, and read on join, so owned augments and their effects come back. The tests read the YAML
 * directly with YamlConfiguration.
 */
package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlayerDataTest extends PluginTestBase {

    @Test
    void writtenOnQuitAndReadBackOnJoin() throws IOException {
        Player alice = join("Alice");
        console("augment admin give Alice armadillo");
        File file = dataFile("Alice");
        // delete() only succeeds if the file already existed, and removing it means the file found
        // after quit must have been written by the quit.
        assertTrue(file.delete());
        quit(alice);
        assertEquals(1, YamlConfiguration.loadConfiguration(file).getInt("augments.armadillo"));

        // The file is replaced while Alice is offline, so the next join must load glass_cannon
        // from disk rather than keep armadillo.
        Files.writeString(file.toPath(), "name: Alice\naugments:\n  glass_cannon: 1\n");
        alice = join("Alice");
        // Earlier output is dropped so that `seen` holds only the /augment reply.
        clearReceived();
        alice.performCommand("augment");
        String seen = all("Alice");
        assertTrue(seen.contains("유리 대포") && !seen.contains("아르마딜로"), seen);
        // Max health of 14 after loading only glass_cannon means one stack lowers it by 6 from the
        // base 20.
        assertEquals(14.0, alice.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
    }

    @Test
    void changedDataIsAutoSaved() throws IOException {
        File file = dataFile("Alice");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "name: Old\n");
        join("Alice");
        // After 5990 ticks the old name is still on disk, and after 6000 ticks it has been
        // rewritten. So the first autosave after join falls in that last 10-tick window; 6000
        // ticks is five minutes at 20 ticks a second.
        ticks(5990);
        assertEquals("Old", YamlConfiguration.loadConfiguration(file).getString("name"));
        ticks(10);
        assertEquals("Alice", YamlConfiguration.loadConfiguration(file).getString("name"));
        assertFalse(file.length() == 0);
    }
}
