// Stand-in of the Paper server API: an invisible box that players can click.
package org.bukkit.entity;

import org.bukkit.Location;

public class Interaction extends Entity {
    private float width = 1, height = 1;
    private boolean responsive;

    public Interaction(Location location) { super(location); }

    public void setInteractionWidth(float width) { this.width = width; }
    public void setInteractionHeight(float height) { this.height = height; }
    public void setResponsive(boolean value) { responsive = value; }
}
