// Stand-in of the Paper server API: floating text with its background, alignment and line width.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;
import org.bukkit.Location;

public class TextDisplay extends Display {
    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private Component text = Component.empty();
    private TextAlignment alignment = TextAlignment.CENTER;
    private Color background;
    private boolean seeThrough;
    private int lineWidth = 200;

    public TextDisplay(Location location) { super(location); }

    public Component text() { return text; }
    public void text(Component text) { this.text = text; }
    /**
     * These setters only store the value and show nothing to anyone, unlike Paper, where a change
     * reaches the players' view.
     */
    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }
    public void setBackgroundColor(Color color) { background = color; }
    public void setSeeThrough(boolean value) { seeThrough = value; }
    public void setLineWidth(int width) { lineWidth = width; }
}
