// Stand-in of the Paper server API: a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
