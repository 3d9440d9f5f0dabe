package com.talleren.augmentPvp.util;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;

/**
 * 엔티티 위치의 파티클 · 사운드. 설정(particles/sounds) 확인은 호출하는 쪽이 한다.
 */
public final class EntityUtil {

    private EntityUtil() {}

    /** 엔티티의 몸통 높이(발 + 1)에 파티클. */
    public static void particle(Entity entity, Particle particle, int count) {
        particleAt(entity.getLocation().add(0, 1, 0), particle, count);
    }

    /** The particles spread 0.3 blocks around the location, at no extra speed. */
    public static void particleAt(Location location, Particle particle, int count) {
        if (location.getWorld() == null) return;
        location.getWorld().spawnParticle(particle, location, count, 0.3, 0.3, 0.3, 0);
    }

    public static void sound(Entity entity, Sound sound, float volume, float pitch) {
        entity.getWorld().playSound(entity.getLocation(), sound, volume, pitch);
    }
}
