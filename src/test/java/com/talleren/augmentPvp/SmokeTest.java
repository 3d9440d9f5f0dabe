package com.talleren.augmentPvp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SmokeTest extends PluginTestBase {
    @Test
    void ownAugments() {
        Player alice = join("Alice");
        alice.performCommand("augment");
        assertTrue(received("Alice").stream().anyMatch(l -> l.contains("내 증강")), received("Alice").toString());
    }
}
