// Stand-in of the Paper server API: a creature is about to appear in a world; it stays out if this is cancelled.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    public enum SpawnReason {
        NATURAL, REINFORCEMENTS, PATROL, RAID, VILLAGE_INVASION, NETHER_PORTAL, JOCKEY, MOUNT, TRAP, LIGHTNING,
        COMMAND, CUSTOM
    }

    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    /** A spawn by a plugin or the stand-in world. */
    public CreatureSpawnEvent(LivingEntity entity) { this(entity, SpawnReason.CUSTOM); }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public SpawnReason getSpawnReason() { return reason; }
}
