// Stand-in of the Paper server API: a placed vehicle (boat, minecart); no kind of it is made here.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Vehicle extends Entity {
    protected Vehicle(Location location) { super(location); }
}
