// Stand-in of the Paper server API: the attributes the plugin manages, each with a player's base value and the server's bounds.
package org.bukkit.attribute;

import java.util.Locale;
import org.bukkit.NamespacedKey;

public enum Attribute {
    MAX_HEALTH(20, 1, 1024), ATTACK_DAMAGE(1, 0, 2048), ATTACK_SPEED(4, 0, 1024), ARMOR(0, 0, 30),
    ARMOR_TOUGHNESS(0, 0, 20), MOVEMENT_SPEED(0.1, 0, 1024), KNOCKBACK_RESISTANCE(0, 0, 1), LUCK(0, -1024, 1024),
    SCALE(1, 0.0625, 16), JUMP_STRENGTH(0.42, 0, 32);

    final double base, min, max;

    Attribute(double base, double min, double max) {
        this.base = base;
        this.min = min;
        this.max = max;
    }

    /** minecraft:max_health and so on. */
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
