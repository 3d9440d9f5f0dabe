// Stand-in of the Paper server API: a player's fishing line changes state (here: a fish is caught).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    public enum State { FISHING, CAUGHT_FISH }

    private final State state;

    public PlayerFishEvent(Player player, State state) {
        super(player);
        this.state = state;
    }

    public State getState() { return state; }
}
