// Stand-in of the Paper server API: an entity that only shows something: how it faces the viewer and its transformation.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public abstract class Display extends Entity {
    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation;

    protected Display(Location location) { super(location); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
}
