// Stand-in of the Paper server API: an event's handler list; dispatch here goes by handler parameter type instead.
package org.bukkit.event;

public class HandlerList {
}
