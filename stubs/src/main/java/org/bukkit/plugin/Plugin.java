// Stand-in of the Paper server API: a loaded plugin, as tasks, listeners and keys name their owner.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
