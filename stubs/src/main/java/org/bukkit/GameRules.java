// Stand-in of the Paper server API: the world game rules the plugin reads and sets, each with its value type.
package org.bukkit;

public final class GameRules<T> {
    /** Whether the day-night cycle runs. */
    public static final GameRules<Boolean> ADVANCE_TIME = new GameRules<>(true);

    private final T defaultValue;

    private GameRules(T defaultValue) { this.defaultValue = defaultValue; }

    public T defaultValue() { return defaultValue; }
}
