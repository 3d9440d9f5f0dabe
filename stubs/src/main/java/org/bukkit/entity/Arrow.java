// Stand-in of the Paper server API: a plain arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends AbstractArrow {
    public Arrow(Location location) { super(location); }
}
