// Plain stand-in for Minecraft's DeltaTracker (written from the mod's calls alone).
package net.minecraft.client;

/** How far the current frame is between two game ticks (0..1). */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The stand-in's frame clock: a partial tick that freezes at the last value while paused. */
    final class Timer implements DeltaTracker {
        private final float partialTick;
        private final float frozenPartialTick;
        private final boolean paused;

        public Timer(float partialTick, float frozenPartialTick, boolean paused) {
            this.partialTick = partialTick;
            this.frozenPartialTick = frozenPartialTick;
            this.paused = paused;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return paused && !runsNormally ? frozenPartialTick : partialTick;
        }
    }
}
