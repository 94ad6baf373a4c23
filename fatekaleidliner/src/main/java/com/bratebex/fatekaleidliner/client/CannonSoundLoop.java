/*
 * Keeps one looping cannon blast sound per beam owner while that beam is within hearing range of
 * the camera. Each client tick, a change of level first stops and forgets every loop, then loops
 * that are invalid or no longer active in the sound manager are stopped and dropped, and finally
 * each audible beam without a loop gets a new one. Every loop also checks itself on its own sound
 * tick and moves to the point on its beam's core nearest the camera, so the sound tracks the
 * listener along a long beam.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.CannonBeamSync;
import com.bratebex.fatekaleidliner.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Plays a looping blast sound for each audible beam, positioned at the beam core point nearest the listener. */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class CannonSoundLoop {
    private CannonSoundLoop() {}

    private static final double HEARING_RANGE = 32.0D;
    private static final Map<UUID, Loop> PLAYING = new HashMap<>();
    private static ClientLevel previousLevel;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        SoundManager manager = minecraft.getSoundManager();
        // Runs on joining, leaving or switching level; old loops are stopped so none carry over,
        // and on leaving the beam sync data is cleared too.
        if (minecraft.level != previousLevel) {
            PLAYING.values().forEach(manager::stop);
            PLAYING.clear();
            previousLevel = minecraft.level;
            if (minecraft.level == null) CannonBeamSync.clear();
        }
        if (minecraft.level == null) return;

        // Pruning runs before new loops start, so an owner whose loop ended can get a fresh one in
        // the same tick if its beam is audible again.
        PLAYING.entrySet().removeIf(entry -> {
            Loop sound = entry.getValue();
            if (!sound.valid() || !manager.isActive(sound)) {
                manager.stop(sound);
                return true;
            }
            return false;
        });

        for (CannonBeamSync.Beam beam : CannonBeamSync.current(minecraft.level)) {
            // PLAYING is keyed by owner, so an owner with a running loop never gets a second one.
            if (audible(beam) && !PLAYING.containsKey(beam.owner())) {
                Loop sound = new Loop(beam.owner(), minecraft.level);
                PLAYING.put(beam.owner(), sound);
                manager.play(sound);
            }
        }
    }

    /**
     * Uses the camera position rather than the player's, so distance follows a third-person camera
     * too.
     */
    private static Vec3 listener() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    }

    /**
     * Compares squared distances: the limit is 32 * 32 = 1024, so a core point 31 blocks away
     * (961) is audible and one 33 blocks away (1089) is not. A null beam, meaning no synced beam
     * for the owner, is never audible.
     */
    private static boolean audible(CannonBeamSync.Beam beam) {
        return beam != null
                && beam.nearestCore(listener()).distanceToSqr(listener()) < HEARING_RANGE * HEARING_RANGE;
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private final UUID owner;
        private final ClientLevel level;

        private Loop(UUID owner, ClientLevel level) {
            super(ModSounds.CANNON_BLAST.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.owner = owner;
            this.level = level;
            looping = true;
            delay = 0;
            volume = 1.6F;
            pitch = 1.0F;
            // Sets the starting position before play so the first frame is already at the beam.
            follow();
        }

        /**
         * Invalid once stopped, once the client level differs from the one the loop was made for,
         * or once the owner's beam is gone or out of range.
         */
        private boolean valid() {
            return !isStopped()
                    && Minecraft.getInstance().level == level
                    && audible(CannonBeamSync.get(level, owner));
        }

        private void follow() {
            CannonBeamSync.Beam beam = CannonBeamSync.get(level, owner);
            // Without a beam the position stays where it was; valid stops the loop on its next
            // check.
            if (beam == null) return;
            Vec3 point = beam.nearestCore(listener());
            x = point.x;
            y = point.y;
            z = point.z;
        }

        @Override
        public void tick() {
            // After stopping here, the next client tick sees the loop invalid and removes it from
            // PLAYING.
            if (!valid()) {
                stop();
                return;
            }
            follow();
        }
    }
}
