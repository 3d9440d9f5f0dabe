/*
 * Reports one player's elimination as a custom Bukkit event: the victim is required, the killer is
 * null when no player gets credit, and remainingAlive is the alive count passed in by the caller.
 */
package com.talleren.augmentPvp.game.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerEliminatedEvent extends Event {

    /**
     * Static and shared by all instances, because Bukkit's listener registration reads it through
     * getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player victim;
    private final Player killer;
    private final int remainingAlive;

    public PlayerEliminatedEvent(@NotNull Player victim, @Nullable Player killer, int remainingAlive) {
        this.victim = victim;
        this.killer = killer;
        this.remainingAlive = remainingAlive;
    }

    @NotNull
    public Player victim() {
        return victim;
    }

    @Nullable
    public Player killer() {
        return killer;
    }

    public int remainingAlive() {
        return remainingAlive;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
