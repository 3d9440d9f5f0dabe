package com.talleren.augmentPvp.game;

/** 게임 상태 머신. */
public enum GameState {
    /** 대기 로비. 게임 미진행. */
    LOBBY,
    /** 카운트다운 중. */
    STARTING,
    /** 본 게임 진행 중. */
    ACTIVE,
    /** 종료 처리 중. */
    ENDING
}
