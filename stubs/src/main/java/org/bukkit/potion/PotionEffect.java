// Stand-in of the Paper server API: an effect kind with its remaining ticks (-1 = infinite), amplifier (0 = level I) and ambient flag.
package org.bukkit.potion;

public final class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;
    private final boolean ambient;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false, true, true); }

    /** Particles and icon only change what a client shows, so they are not kept. */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public PotionEffect withDuration(int ticks) { return new PotionEffect(type, ticks, amplifier, ambient, true, true); }

    @Override public String toString() { return type + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
