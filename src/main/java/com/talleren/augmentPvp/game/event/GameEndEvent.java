/*
 * Describes the end of a match as a custom Bukkit event, holding the winning player, null when
 * there is none, and a flag for whether the end was forced.
 */
package com.talleren.augmentPvp.game.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GameEndEvent extends Event {

    /**
     * Static so every instance shares it; Bukkit looks it up through getHandlerList when
     * registering listeners.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player winner;
    private final boolean forced;

    public GameEndEvent(@Nullable Player winner, boolean forced) {
        this.winner = winner;
        this.forced = forced;
    }

    @Nullable
    public Player winner() {
        return winner;
    }

    public boolean isForced() {
        return forced;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
