// Stand-in of the Paper server API: an entity in a world: place, facing, persistent data, riders, fire and the ticks it has lived.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static int lastId;

    private final int id = ++lastId;
    private final UUID uuid;
    private Location location;
    private boolean removed;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Vector velocity = new Vector(0, 0, 0);
    private int ticksLived, fireTicks;
    private float fallDistance;
    private boolean invulnerable, customNameVisible;
    private Component customName;

    public Entity(Location location) { this(location, UUID.randomUUID()); }

    protected Entity(Location location, UUID uuid) {
        this.location = location.clone();
        this.uuid = uuid;
    }

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return EntityType.of(getClass()); }
    public World getWorld() { return location.getWorld(); }
    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return location.clone(); }

    /** Fails for an entity that carries riders; a rider gets off first. */
    public boolean teleport(Location to) {
        if (!passengers.isEmpty() || isDead()) return false;
        leaveVehicle();
        location = to.clone();
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** Takes the entity out of its world for good. */
    public void remove() {
        removed = true;
        leaveVehicle();
        for (Entity p : getPassengers()) p.leaveVehicle();
        Bukkit.getServer().removeEntity(this);
    }

    public boolean isDead() { return removed; }
    /** Alive and in its world (a spawn that was cancelled never got there). */
    public boolean isValid() { return !isDead() && Bukkit.getServer().getEntity(uuid) == this; }

    /** Entities whose position lies in the box of these half-extents around this one, without itself. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        out.remove(this);
        return out;
    }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }

    public boolean addPassenger(Entity rider) {
        if (rider == this || rider.vehicle == this || isDead()) return false;
        rider.leaveVehicle();
        rider.vehicle = this;
        passengers.add(rider);
        rider.rideAlong();
        return true;
    }

    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public int getTicksLived() { return ticksLived; }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

    /** Standing on a block that is not passable. */
    public boolean isOnGround() {
        return vehicle == null && location.getY() == Math.floor(location.getY())
                && !getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).isPassable();
    }

    /** One server tick (stand-in): it grows older, its fire burns down and riders move along. */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) fireTicks--;
        for (Entity p : passengers) p.rideAlong();
    }

    /** A rider sits where its vehicle is and keeps its own facing. */
    private void rideAlong() {
        Location at = vehicle.location;
        location = new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), location.getYaw(), location.getPitch());
    }

    @Override public String toString() { return getType() + "#" + id; }
}
