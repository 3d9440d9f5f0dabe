// Stand-in of the Paper server API: a zombie, the one monster kind here (for mob kills and mob-spawn protection).
package org.bukkit.entity;

import org.bukkit.Location;

public class Zombie extends LivingEntity implements Monster {
    public Zombie(Location location) { super(location); }
}
