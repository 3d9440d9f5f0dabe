// Stand-in of the Paper server API: an entity with health, absorption, attributes, potion effects and equipment, which can be hurt and die.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment(6);
    private double health, absorption;
    private boolean dead;
    /** The last player who hurt it, credited with its death. */
    private Player killer;

    public LivingEntity(Location location) { this(location, UUID.randomUUID()); }

    protected LivingEntity(Location location, UUID uuid) {
        super(location, uuid);
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    private double maxHealth() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }

    public double getHealth() { return health; }

    /** As on the server: between 0 and the max health, and 0 kills. */
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + ", but was " + value);
        }
        health = value;
        if (health == 0 && !dead) die();
    }

    public double getAbsorptionAmount() { return absorption; }

    @Override public boolean isDead() { return dead || super.isDead(); }
    public Player getKiller() { return killer; }
    public EntityEquipment getEquipment() { return equipment; }

    // ---- potion effects ----
    /** As on the server: a stronger effect replaces the one held, as does an equal one that lasts longer. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect held = effects.get(effect.getType());
        if (held != null && (effect.getAmplifier() < held.getAmplifier()
                || effect.getAmplifier() == held.getAmplifier() && !outlasts(effect, held))) return false;
        effects.put(effect.getType(), effect);
        if (effect.getType() == PotionEffectType.ABSORPTION) {
            absorption = Math.max(absorption, 4.0 * (effect.getAmplifier() + 1));
        }
        return true;
    }

    private static boolean outlasts(PotionEffect a, PotionEffect b) {
        return b.getDuration() != -1 && (a.getDuration() == -1 || a.getDuration() > b.getDuration());
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type) != null && type == PotionEffectType.ABSORPTION) absorption = 0;
    }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    // ---- damage and death ----
    public void damage(double amount) { damage(amount, null, DamageCause.CUSTOM); }

    public void damage(double amount, Entity source) {
        damage(amount, source, source instanceof Projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK);
    }

    /**
     * (stand-in, also for the console) Fires EntityDamageEvent, or EntityDamageByEntityEvent with a source; unless it
     * is cancelled the final damage comes off absorption first, then health.
     */
    public void damage(double amount, Entity source, DamageCause cause) {
        if (isDead() || isInvulnerable() || immune()) return;
        EntityDamageEvent event = source == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(source, this, cause, amount);
        call(event);
        if (event.isCancelled() || isDead()) return;
        if (source instanceof Player p) killer = p;
        else if (source instanceof Projectile proj && proj.getShooter() instanceof Player p) killer = p;
        double dmg = Math.max(0, event.getFinalDamage());
        double soaked = Math.min(absorption, dmg);
        absorption -= soaked;
        health = Math.max(0, health - (dmg - soaked));
        if (health == 0) die();
    }

    /** Players in creative or spectator take no damage. */
    protected boolean immune() { return false; }

    /** Fires the death event, drops what it leaves, and ends the entity (a player stays dead until it respawns). */
    protected void die() {
        dead = true;
        health = 0;
        absorption = 0;
        effects.clear();
        EntityDeathEvent event = deathEvent(new ArrayList<>());
        call(event);
        for (ItemStack drop : event.getDrops()) getWorld().dropItemNaturally(getLocation(), drop);
        afterDeath();
    }

    protected EntityDeathEvent deathEvent(List<ItemStack> drops) { return new EntityDeathEvent(this, drops); }

    protected void afterDeath() { remove(); }

    /** Brings a dead player back (stand-in, for Player's respawn). */
    protected void revive() {
        dead = false;
        killer = null;
        health = maxHealth();
    }

    // ---- looks and shots ----
    public double getEyeHeight() { return 1.62; }

    public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }

    public <T extends Projectile> T launchProjectile(Class<T> type) {
        return launchProjectile(type, getEyeLocation().getDirection().multiply(type == Arrow.class ? 3.0 : 0.5));
    }

    /** Spawns the projectile at the eyes, shot by this entity, flying at the velocity. */
    public <T extends Projectile> T launchProjectile(Class<T> type, Vector velocity) {
        return getWorld().spawn(getEyeLocation(), type, p -> {
            p.setShooter(this);
            p.setVelocity(velocity);
        });
    }

    /** One server tick: effects run down (absorption with its effect), and health never stays above max health. */
    @Override
    public void tick() {
        super.tick();
        for (PotionEffect e : new ArrayList<>(effects.values())) {
            if (e.getDuration() == -1) continue;
            if (e.getDuration() <= 1) removePotionEffect(e.getType());
            else effects.put(e.getType(), e.withDuration(e.getDuration() - 1));
        }
        if (health > maxHealth()) health = maxHealth();
    }

    protected static void call(Event event) { Bukkit.getServer().getPluginManager().callEvent(event); }
}
