// Stand-in of the Paper server API: a scoreboard: its objectives, each with scores by entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;

public class Scoreboard {
    final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /**
     * Setting a slot does not clear it from other objectives here, so this gives the first
     * registered one holding the slot; Bukkit keeps one objective per slot.
     */
    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) if (o.getDisplaySlot() == slot) return o;
        return null;
    }

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective o = new Objective(this, name, displayName);
        objectives.put(name, o);
        return o;
    }

    /** Every entry that has a score in some objective. */
    public Set<String> getEntries() {
        Set<String> out = new LinkedHashSet<>();
        for (Objective o : objectives.values()) out.addAll(o.scores.keySet());
        return out;
    }

    public void resetScores(String entry) { for (Objective o : objectives.values()) o.scores.remove(entry); }
}
