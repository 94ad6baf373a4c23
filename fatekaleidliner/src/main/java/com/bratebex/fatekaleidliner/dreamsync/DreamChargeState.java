/*
 * Phase machine for one charge, driven by game-tick times that the caller supplies. CHARGING moves
 * to AWAITING by await, and either CHARGING or AWAITING can move to CANCELED by cancel. AWAITING
 * moves to SUCCESS by success. SUCCESS and CANCELED become CLEAR once tick sees RELEASE or
 * CANCEL_TAIL ticks pass. No method moves a phase backwards.
 */
package com.bratebex.fatekaleidliner.dreamsync;

/** Server-side lifecycle shared by charge start, confirmation, cancellation, and cleanup. */
public final class DreamChargeState {
    public static final int DURATION = 80;
    public static final int CONFIRM_LIMIT = 60;
    public static final int RELEASE = 20;
    public static final int CANCEL_TAIL = 6;

    public static final int CHARGING = 0;
    public static final int AWAITING = 1;
    public static final int SUCCESS = 2;
    public static final int CANCELED = 3;
    public static final int CLEAR = 4;

    private final long started;
    private long changed;
    /**
     * Age captured at success or cancel, so age stops advancing from then on.
     */
    private int frozenAge;
    private int phase = CHARGING;

    public DreamChargeState(long now) { started = now; changed = now; }

    public int phase() { return phase; }
    public int age(long now) {
        // Example: started = 100 and now = 150 gives 50; from now = 180 onward it stays at 80.
        return phase >= SUCCESS ? frozenAge : Math.clamp(now - started, 0, DURATION);
    }
    public int tailAge(long now) {
        // Ticks since SUCCESS or CANCELED, capped at 60; 0 while charging or awaiting.
        return phase >= SUCCESS ? Math.clamp(now - changed, 0, CONFIRM_LIMIT) : 0;
    }
    public boolean waiting() { return phase == AWAITING; }

    /** Moves from charging to awaiting only; duplicate input is ignored. */
    public void await(long now) { if (phase == CHARGING) { phase = AWAITING; changed = now; } }
    public void success(long now) {
        if (waiting()) { frozenAge = DURATION; phase = SUCCESS; changed = now; }
    }
    public void cancel(long now) {
        if (phase <= AWAITING) { frozenAge = age(now); phase = CANCELED; changed = now; }
    }

    public void tick(long now) {
        // Timeouts: CHARGING cancels at 140 ticks after start without a WAIT, and AWAITING cancels
        // 60 ticks after await; the frozen age is then 80.
        if ((phase == CHARGING && now - started >= DURATION + CONFIRM_LIMIT)
                || (phase == AWAITING && now - changed >= CONFIRM_LIMIT)) cancel(now);
        // A cancel made just above has now - changed = 0, so it cannot reach CLEAR on the same
        // tick.
        if ((phase == SUCCESS && now - changed >= RELEASE)
                || (phase == CANCELED && now - changed >= CANCEL_TAIL)) phase = CLEAR;
    }
}
