// Stand-in of the Paper server API: the base of every event; the plugin manager delivers it to handlers.
package org.bukkit.event;

public abstract class Event {
    /** What happens to the item in hand after an interaction. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public HandlerList getHandlers() { return null; }

    // Kept here once; only the classes that implement Cancellable expose it as a meaning.
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
