// Stand-in of the Paper server API: a world's border: centre and size (a diameter), which can move to a new size over server ticks.
package org.bukkit;

import java.util.concurrent.TimeUnit;

public class WorldBorder {
    private static final double DEFAULT_SIZE = 59_999_968;

    private double centerX, centerZ, size = DEFAULT_SIZE, target = DEFAULT_SIZE;
    private long ticksLeft;
    private int warningDistance = 5;
    private double damageAmount = 0.2, damageBuffer = 5;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }

    public double getSize() { return size; }
    public void setSize(double newSize) { size = target = newSize; ticksLeft = 0; }

    /** Moves from the current size to the new one evenly over the time, tick by tick. */
    public void setSize(double newSize, TimeUnit unit, long time) {
        ticksLeft = unit.toMillis(time) / 50;
        target = newSize;
        if (ticksLeft <= 0) setSize(newSize);
    }

    public void setWarningDistance(int distance) { warningDistance = distance; }
    public void setDamageAmount(double amount) { damageAmount = amount; }
    public void setDamageBuffer(double blocks) { damageBuffer = blocks; }

    /** Back to the vanilla border: centred on 0,0 and as wide as the world. */
    public void reset() {
        centerX = centerZ = 0;
        setSize(DEFAULT_SIZE);
        warningDistance = 5;
        damageAmount = 0.2;
        damageBuffer = 5;
    }

    void tick() {
        if (ticksLeft <= 0) return;
        size += (target - size) / ticksLeft;
        if (--ticksLeft == 0) size = target;
    }
}
