/*
 * Times one summon animation. age counts charge ticks up to DURATION; after finish or cancel, a
 * tail counter runs for RELEASE_TICKS or CANCEL_TICKS and the state then clears itself.
 * synchronize rebuilds this state from a charge age, a phase and a tail age. frame turns the
 * counters and partialTick into eased values for rendering.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;

/**
 * 梦影召唤动画计时器：80 tick 蓄力，之后进入成功或取消的过渡尾巴。
 * <p>
 * 由客户端 tick 推进，渲染层通过 {@link #frame} 读取插值后的状态。
 */
public final class DreamSummonAnimation {
    public static final int DURATION = 80;
    /** 成功后散开并消退的过渡时长。 */
    public static final int RELEASE_TICKS = 20;
    /** 取消时的短过渡时长。 */
    public static final int CANCEL_TICKS = 6;

    private int age;
    /**
     * Total ticks since begin, tail included; it drives the seconds value.
     */
    private int elapsed;
    /**
     * -1 while charging; otherwise the number of ticks into the ending transition.
     */
    private int tail = -1;
    private int tailDuration;
    private boolean releasing;
    private boolean active;

    public void begin() {
        elapsed = age = 0;
        tail = -1;
        tailDuration = 0;
        releasing = false;
        active = true;
    }

    /**
     * Example: chargeAge 90, SUCCESS, tailAge 5 gives age 80, tailDuration 20, tail 5 and elapsed
     * 85; a tailAge of 25 clamps to 20 and clears. Any other phase leaves the animation charging
     * at the given age.
     */
    public void synchronize(int chargeAge, int phase, int tailAge) {
        begin();
        age = Math.clamp(chargeAge, 0, DURATION);
        elapsed = age;
        // phase：2 = 成功尾巴，3 = 取消尾巴，4 = 结束
        if (phase == DreamChargeNetwork.SUCCESS || phase == DreamChargeNetwork.CANCELED) {
            releasing = phase == DreamChargeNetwork.SUCCESS;
            tailDuration = releasing ? RELEASE_TICKS : CANCEL_TICKS;
            tail = Math.clamp(tailAge, 0, tailDuration);
            elapsed += tail;
            if (tail >= tailDuration) {
                clear();
            }
        } else if (phase == DreamChargeNetwork.CLEAR) {
            clear();
        }
    }

    /** 每个客户端 tick 推进一次。 */
    public void tick() {
        if (!active) {
            return;
        }
        elapsed++;
        if (tail >= 0) {
            // A cancel runs the tail from 0 through 6 and clears on the sixth tick; a release
            // takes 20 ticks.
            if (++tail >= tailDuration) {
                clear();
            }
        } else if (++age > DURATION) {
            age = DURATION;
        }
    }

    public void finish() {
        end(RELEASE_TICKS, true);
    }

    public void cancel() {
        end(CANCEL_TICKS, false);
    }

    private void end(int duration, boolean releasing) {
        // Only the first finish or cancel of an active charge takes effect; later calls keep the
        // existing tail.
        if (active && tail < 0) {
            tail = 0;
            tailDuration = duration;
            this.releasing = releasing;
        }
    }

    public void clear() {
        active = false;
        elapsed = age = 0;
        tail = -1;
        releasing = false;
    }

    public boolean active() {
        return active;
    }

    public Frame frame(float partialTick) {
        double partial = clamp(partialTick);
        // Charge is drawn one tick behind and interpolated: age 40 at partial 0.5 gives 39.5, so
        // progress is 0.49375.
        double charge = tail < 0 ? Math.max(0, age - 1 + partial) : age;
        double fade = Math.max(0, tail - 1 + partial);
        // Release fading starts two ticks late: with a duration of 20 and fade 11, (11 - 2) / 18 =
        // 0.5 smooths to 0.5, giving opacity 0.5 and disperse 0.5.
        double opacity = tail < 0 ? 0.0D : smooth(releasing
                ? (fade - 2.0D) / (tailDuration - 2)
                : fade / tailDuration);
        // veil eases from 0 to 1 as progress goes from 0.76 to 0.94, roughly ticks 61 to 75.
        double progress = charge / DURATION;
        return new Frame(progress,
                Math.max(0, elapsed - 1 + partial) / 20.0D,
                active ? 1.0D - opacity : 0.0D,
                active ? range(progress, 0.76, 0.94) : 0.0D,
                releasing ? opacity : 0.0D);
    }

    public record Frame(double progress, double seconds, double opacity,
                        double veil, double disperse) {
        public Frame(double progress, double seconds, double opacity) {
            this(progress, seconds, opacity, range(progress, 0.76, 0.94), 0.0D);
        }
    }

    public static double clamp(double value) { return Math.max(0.0D, Math.min(1.0D, value)); }
    /**
     * Smoothstep, 3v² - 2v³, after clamping to 0..1; for example, 0.25 maps to 0.15625.
     */
    public static double smooth(double value) {
        value = clamp(value);
        return value * value * (3.0D - 2.0D * value);
    }
    public static double range(double value, double start, double end) {
        return smooth((value - start) / (end - start));
    }
}
