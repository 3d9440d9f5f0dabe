// Stand-in of the Paper server API: an objective: name, title, display slot and scores by entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import net.kyori.adventure.text.Component;

public class Objective {
    private final Scoreboard board;
    private final String name;
    private final Component displayName;
    private DisplaySlot slot;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name, Component displayName) {
        this.board = board;
        this.name = name;
        this.displayName = displayName;
    }

    public Component displayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public Score getScore(String entry) { return new Score(this, entry); }
    /**
     * A second call does nothing here; Bukkit throws IllegalStateException for an objective
     * already unregistered.
     */
    public void unregister() { board.objectives.remove(name); }
}
