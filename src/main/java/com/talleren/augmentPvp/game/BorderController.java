package com.talleren.augmentPvp.game;

import com.talleren.augmentPvp.config.ConfigManager;

import java.util.concurrent.TimeUnit;

import org.bukkit.World;
import org.bukkit.WorldBorder;

/**
 * 월드 보더 스케줄러. 설정된 주기로 반경을 줄이는 페이즈를 자동 진행하고,
 * 한계 반경에 도달하면 최종 전투 페이즈를 알린다.
 *
 * 페이즈 모델:
 *   IDLE(시작전) -> WAITING(주기 대기) -> SHRINKING(보더 축소 중)
 *   -> WAITING ... 반복 -> 한계 반경 도달 시 DONE(더 이상 축소 없음)
 *
 * 유틸: skip() 으로 대기를 건너뛰고 즉시 축소.
 * 연출은 Effects 콜백으로 위임한다.
 */
final class BorderController {

    /** 페이즈 변화를 연출과 연결하는 콜백. */
    interface Effects {
        /** 보더 축소가 막 시작됨. */
        void onShrinkStart(int nextRadius, int shrinkSeconds);

        /** 한계 반경에 도달해 최종 전투 페이즈 진입. */
        void onFinal();
    }

    /** 보더 축소 진행 단계. */
    enum Phase { IDLE, WAITING, SHRINKING, DONE }

    private final ConfigManager config;
    private final World world;
    private final Effects effects;

    private Phase phase = Phase.IDLE;
    /** 현재 페이즈 남은 초 (축소 단계 진행/대기 카운트다운 공용). */
    private int timer;
    /** 현재(또는 다음) 반경. */
    private double radius;

    BorderController(ConfigManager config, World world, Effects effects) {
        this.config = config;
        this.world = world;
        this.effects = effects;
    }

    /** 시작 시 보더를 초기 반경으로 설정하고 상태를 초기화. */
    void init() {
        WorldBorder wb = world.getWorldBorder();
        // The +0.5 puts the border centre in the middle of the configured block instead of on its
        // corner.
        wb.setCenter(config.centerX() + 0.5, config.centerZ() + 0.5);
        // World border size is a diameter, so a radius of 150 becomes a size of 300.
        wb.setSize(config.borderInitialRadius() * 2.0);
        wb.setWarningDistance(6);
        // 보더 밖 페널티
        wb.setDamageAmount(0.5);
        wb.setDamageBuffer(3.0);

        phase = Phase.IDLE;
        timer = 0;
        radius = config.borderInitialRadius();
    }

    /** 매 초 1회 호출. 페이즈 진행. */
    void tick() {
        if (phase == Phase.DONE) return;

        if (phase == Phase.IDLE) {
            // 이미 한계 이하면 더 줄일 것이 없다.
            if (radius <= config.borderFinalRadius() + 1e-6) {
                phase = Phase.DONE;
                return;
            }
            // IDLE becomes WAITING and falls through to the countdown in the same call. With a
            // wait of W, the first shrink starts on call W+1, and a wait of 0 starts it on the
            // first call.
            phase = Phase.WAITING;
            timer = config.borderWaitSeconds();
        }

        if (timer > 0) {
            timer--;
            return;
        }

        // timer == 0 에 도달 -> 다음 페이즈로 전환 후 즉시 처리(+1초 지연 없음)
        if (phase == Phase.WAITING) {
            startNextShrink();
        } else if (phase == Phase.SHRINKING) {
            finishShrinkStep();
        }
    }

    /** 다음 축소 시작: 보더 이동 명령 + SHRINKING 페이즈. */
    private void startNextShrink() {
        // Clamped so the last step never goes below the final radius. With radius 100, step 30 and
        // final 20, the steps are 70, 40, then 20 rather than 10.
        double next = Math.max(config.borderFinalRadius(), radius - config.borderShrinkStep());
        // At least 1 second, so the timed resize and the SHRINKING countdown never get a zero or
        // negative length.
        int duration = Math.max(1, config.borderShrinkSeconds());
        world.getWorldBorder().setSize(next * 2.0, TimeUnit.SECONDS, duration);

        // radius holds the target from here on, so during SHRINKING radius() reports where the
        // border is heading, not its current size.
        radius = next;
        phase = Phase.SHRINKING;
        timer = duration;
        effects.onShrinkStart((int) Math.round(next), duration);
    }

    /** 축소 단계 종료: 한계 도달 여부에 따라 DONE 또는 다시 WAITING. */
    private void finishShrinkStep() {
        if (radius <= config.borderFinalRadius() + 1e-6) {
            phase = Phase.DONE;
            effects.onFinal();
        } else {
            phase = Phase.WAITING;
            timer = config.borderWaitSeconds();
        }
    }

    /**
     * 즉시 보더 축소. 진행 중이면 남은 축소를 즉시 종료(반경 적용),
     * 대기 중이면 대기를 건너뛰고 바로 다음 축소 시작.
     *
     * @return 일어난 일을 설명하는 짧은 한국어 라벨(없으면 null)
     */
    String skip() {
        // Returns null once the border is DONE. From WAITING, the remaining wait is dropped and
        // the shrink starts at once.
        if (phase == Phase.DONE) return null;
        if (phase == Phase.SHRINKING) {
            // 현재 목표 반경으로 즉시 스냅
            world.getWorldBorder().setSize(radius * 2.0);
            timer = 0;
            finishShrinkStep();
            return "보더 축소";
        }
        // IDLE/WAITING 그대로 즉시 다음 축소로
        if (phase == Phase.IDLE) phase = Phase.WAITING;
        startNextShrink();
        return "보더 축소 대기";
    }

    Phase phase() { return phase; }
    /** 현재 페이즈 남은 초(표시용). */
    int timer() { return timer; }
    double radius() { return radius; }
    boolean isDone() { return phase == Phase.DONE; }
}
