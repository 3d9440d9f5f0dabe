/*
 * Announces a match start as a custom Bukkit event, carrying the number of participants and
 * whether the match runs in test mode; both values are fixed at construction.
 */
package com.talleren.augmentPvp.game.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class GameStartEvent extends Event {

    /**
     * Shared by every instance; Bukkit reaches it through getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final int participantCount;
    private final boolean testMode;

    public GameStartEvent(int participantCount, boolean testMode) {
        this.participantCount = participantCount;
        this.testMode = testMode;
    }

    public int participantCount() {
        return participantCount;
    }

    public boolean isTestMode() {
        return testMode;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
