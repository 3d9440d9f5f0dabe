// Stand-in of the Paper server API: a world: flat ground (solid up to y=63, air above) plus the blocks changed, its entities, border, rules and time.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mannequin;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public class World {
    private static final int MIN_HEIGHT = -64, MAX_HEIGHT = 320, GROUND_TOP = 63;

    private record Pos(int x, int y, int z) { }

    private final String name;
    private final Map<Pos, Material> changed = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final Map<GameRules<?>, Object> rules = new HashMap<>();
    private long time;

    World(String name) { this.name = name; }

    public String getName() { return name; }
    public int getMaxHeight() { return MAX_HEIGHT; }
    public WorldBorder getWorldBorder() { return border; }

    // ---- blocks ----
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location loc) { return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()); }

    /** The block type at a place (stand-in storage behind Block). */
    public Material typeAt(int x, int y, int z) {
        Material m = changed.get(new Pos(x, y, z));
        if (m != null) return m;
        if (y < MIN_HEIGHT || y > GROUND_TOP) return Material.AIR;
        return y == GROUND_TOP ? Material.GRASS_BLOCK : Material.STONE;
    }

    public void setTypeAt(int x, int y, int z, Material type) { changed.put(new Pos(x, y, z), type); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--) if (!typeAt(x, y, z).isAir()) return y;
        return MIN_HEIGHT;
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5); }

    // ---- entities ----
    public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : Bukkit.getServer().getEntities()) if (e.getWorld() == this) out.add(e);
        return out;
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    public List<Player> getPlayers() { return new ArrayList<>(getEntitiesByClass(Player.class)); }

    /** Entities whose position lies in the box of these half-extents around the location. */
    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y
                    && Math.abs(l.getZ() - at.getZ()) <= z) out.add(e);
        }
        return out;
    }

    public <T extends Entity> T spawn(Location loc, Class<T> type) { return spawn(loc, type, null); }

    /** Makes the entity, lets the consumer set it up, then adds it; a creature's spawn may be cancelled. */
    public <T extends Entity> T spawn(Location loc, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(new Location(this, loc.getX(), loc.getY(),
                    loc.getZ(), loc.getYaw(), loc.getPitch()));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), ex);
        }
        if (setup != null) setup.accept(entity);
        if (entity instanceof LivingEntity living && !(entity instanceof Player) && !(entity instanceof Mannequin)) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living);
            Bukkit.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) return entity; // never added to the world
        }
        Bukkit.getServer().addEntity(entity);
        return entity;
    }

    public Entity spawnEntity(Location loc, EntityType type) { return spawn(loc, type.getEntityClass()); }

    public Item dropItem(Location loc, ItemStack item) {
        return spawn(loc, Item.class, i -> i.setItemStack(item));
    }

    /** Real drops scatter a little; here the item lands on the spot. */
    public Item dropItemNaturally(Location loc, ItemStack item) { return dropItem(loc, item); }

    // ---- effects with nothing to read back ----
    public void strikeLightningEffect(Location loc) { }
    public void playSound(Location loc, Sound sound, float volume, float pitch) { }
    public void spawnParticle(Particle particle, Location loc, int count) { }
    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) { }

    // ---- rules and time ----
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRules<T> rule) { return (T) rules.getOrDefault(rule, rule.defaultValue()); }
    public <T> void setGameRule(GameRules<T> rule, T value) { rules.put(rule, value); }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time % 24000; }

    /** One server tick: the day moves on unless ADVANCE_TIME is off, the border keeps moving. */
    public void tick() {
        if (getGameRuleValue(GameRules.ADVANCE_TIME)) setTime(time + 1);
        border.tick();
    }

    @Override public String toString() { return name; }
}
