// Stand-in of the Paper server API: a player-shaped dummy that can be hit, showing a player's profile.
package org.bukkit.entity;

import io.papermc.paper.datacomponent.item.ResolvableProfile;
import org.bukkit.Location;

public class Mannequin extends LivingEntity {
    private ResolvableProfile profile;
    private boolean immovable;

    public Mannequin(Location location) { super(location); }

    public void setProfile(ResolvableProfile profile) { this.profile = profile; }
    public void setImmovable(boolean value) { immovable = value; }
}
