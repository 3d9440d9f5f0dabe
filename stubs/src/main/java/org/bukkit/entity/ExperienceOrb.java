// Stand-in of the Paper server API: an experience orb and the experience it holds.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    private int experience;

    public ExperienceOrb(Location location) { super(location); }

    public void setExperience(int value) { experience = value; }
}
