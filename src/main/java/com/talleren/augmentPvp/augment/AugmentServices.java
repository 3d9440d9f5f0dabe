package com.talleren.augmentPvp.augment;

import com.talleren.augmentPvp.util.CooldownManager;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 증강이 발동 시점에 질의하는 서비스 지점 — 플러그인, 쿨타임, 현재 설정값을 제공한다.
 */
public interface AugmentServices {

    /** 플러그인 인스턴스 (스케줄러/로거 등). */
    JavaPlugin plugin();

    /** 쿨타임 매니저. */
    CooldownManager cooldowns();

    /** 파티클 연출 on/off. */
    boolean particlesEnabled();

    /** 사운드 on/off. */
    boolean soundsEnabled();

    /** 폭발 채굴이 주변 블록까지 파괴할지. */
    boolean explosiveMiningBreaksBlocks();

    /** 주어진 블록이 폭발 채굴에서 보호되는지. */
    boolean isProtectedBlock(Material material);

    /** PvP가 허용된 상태인지. */
    boolean pvpAllowed();
}
