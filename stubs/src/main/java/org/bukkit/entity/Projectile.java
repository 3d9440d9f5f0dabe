// Stand-in of the Paper server API: a thrown or shot entity and who shot it (it does not fly here).
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Projectile extends Entity {
    private LivingEntity shooter;

    protected Projectile(Location location) { super(location); }

    public LivingEntity getShooter() { return shooter; }
    public void setShooter(LivingEntity shooter) { this.shooter = shooter; }
}
