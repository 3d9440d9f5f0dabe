// Stand-in of the Paper server API: a horse: adult or not, tamed, its owner and its saddle.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.HorseInventory;

public class Horse extends LivingEntity {
    private final HorseInventory inventory = new HorseInventory();
    private boolean adult, tamed;
    private Player owner;

    public Horse(Location location) { super(location); }

    public void setAdult() { adult = true; }
    public void setTamed(boolean value) { tamed = value; }
    public void setOwner(Player player) { owner = player; }
    public HorseInventory getInventory() { return inventory; }
}
