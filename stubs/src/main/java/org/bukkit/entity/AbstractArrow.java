// Stand-in of the Paper server API: an arrow's damage, critical flag and who may pick it up.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class AbstractArrow extends Projectile {
    public enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    private double damage = 2.0;
    private boolean critical;
    private PickupStatus pickupStatus = PickupStatus.ALLOWED;

    protected AbstractArrow(Location location) { super(location); }

    public void setDamage(double damage) { this.damage = damage; }
    public void setCritical(boolean critical) { this.critical = critical; }
    public void setPickupStatus(PickupStatus status) { pickupStatus = status; }
}
