// Stand-in of the Paper server API: the particles the plugin shows (showing one does nothing here).
package org.bukkit;

public enum Particle {
    CLOUD, CRIT, DUST, ELECTRIC_SPARK, END_ROD, EXPLOSION, HEART, PORTAL, SMOKE, TOTEM_OF_UNDYING;

    /** Colour and size of a DUST particle. */
    public record DustOptions(Color color, float size) { }
}
