// Stand-in of the Paper server API: a thrown splash potion and the potion item it carries.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ThrownPotion(Location location) { super(location); }

    public void setItem(ItemStack item) { this.item = item.clone(); }
}
