/*
 * Plays a mod charge sound that follows each player in the first ticks of a Ruby cannon charge,
 * and stops it once the charge ends, restarts, completes or the level changes. PLAYING maps a
 * player's UUID to their one sound; each client tick first drops everything on a level change,
 * then prunes invalid sounds, then starts new ones. Each Charge also checks itself every sound
 * tick and stops early. A second handler cancels a few vanilla player sounds with exact pitch and
 * volume when played within a block of a player whose charge is at the matching stage.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.ServerCannonHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

/**
 * Charge sound: follows the caster and stops on release, death or world switch.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class CannonChargeAudio {
    private static final SoundEvent CHARGE = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "cannon_charge"));
    /**
     * An entry leaves only in onClientTick, so a sound that stopped itself keeps its key until the
     * next prune.
     */
    private static final Map<UUID, Charge> PLAYING = new HashMap<>();
    /**
     * Compared by reference to catch world switches and disconnects, including a change to null.
     */
    private static ClientLevel previousLevel;

    private CannonChargeAudio() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Sounds from the old level belong to players no longer shown, so all of them are stopped
        // and forgotten.
        if (mc.level != previousLevel) {
            PLAYING.values().forEach(mc.getSoundManager()::stop);
            PLAYING.clear();
            previousLevel = mc.level;
        }
        if (mc.level == null) return;

        // Pruning before starting lets a restarted charge get a fresh sound in the same tick.
        PLAYING.entrySet().removeIf(entry -> {
            Charge charge = entry.getValue();
            if (charge.valid()) return false;
            mc.getSoundManager().stop(charge);
            return true;
        });
        for (AbstractClientPlayer player : mc.level.players()) {
            int ticks = CannonChargeVfx.chargeTicks(player);
            // Start the sound only within the first ticks of a charge.
            if (ticks < 0 || ticks > 2 || PLAYING.containsKey(player.getUUID())) continue;
            Charge sound = new Charge(player);
            PLAYING.put(player.getUUID(), sound);
            mc.getSoundManager().play(sound);
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlayLevelSoundEvent.AtPosition event) {
        if (!event.getLevel().isClientSide()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || event.getLevel() != mc.level
                || event.getSound() == null || event.getSource() != SoundSource.PLAYERS) {
            return;
        }

        String id = event.getSound().value().getLocation().toString();
        float pitch = event.getNewPitch();
        float volume = event.getNewVolume();
        // Sounds are matched by exact id with pitch and volume within 0.001; the start sound
        // applies in charge ticks 0 to 12, the full sounds in ticks 35 to 55.
        boolean start = id.equals("minecraft:block.beacon.activate")
                && near(pitch, 1.7F) && near(volume, 0.7F);
        boolean full = (id.equals("minecraft:block.beacon.power_select")
                && near(pitch, 1.5F) && near(volume, 0.85F))
                || (id.equals("minecraft:entity.warden.sonic_charge")
                && near(pitch, 1.35F) && near(volume, 0.5F));
        if (!start && !full) return;

        for (AbstractClientPlayer player : mc.level.players()) {
            int ticks = CannonChargeVfx.chargeTicks(player);
            if (ticks < 0 || !(start ? ticks <= 12 : ticks >= 35 && ticks <= 55)) continue;
            double dx = event.getPosition().x - player.getX();
            double dy = event.getPosition().y - player.getY();
            double dz = event.getPosition().z - player.getZ();
            // Cancels when the sound lies within one block of the player's position, stopping at
            // the first match.
            if (dx * dx + dy * dy + dz * dz < 1.0D) {
                event.setCanceled(true);
                return;
            }
        }
    }

    private static boolean near(float a, float b) {
        return Math.abs(a - b) < 0.001F;
    }

    /**
     * A one-shot sound instance that stays on its player until valid() fails.
     */
    private static final class Charge extends AbstractTickableSoundInstance {
        private final AbstractClientPlayer player;
        private int previousTicks;

        Charge(AbstractClientPlayer player) {
            super(CHARGE, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.player = player;
            // Baseline for spotting a restart: a new use resets charge ticks, e.g. from 20 down to
            // 1, so the count falls below previousTicks.
            this.previousTicks = CannonChargeVfx.chargeTicks(player);
            this.volume = 0.9F;
            this.pitch = 1.0F;
            // Not looping, so the sound ends on its own unless valid() stops it sooner.
            this.looping = false;
            follow();
        }

        boolean valid() {
            int ticks = CannonChargeVfx.chargeTicks(player);
            // Invalid once the charge ends, restarts or runs past its range.
            return !isStopped() && !player.isRemoved()
                    && Minecraft.getInstance().level == player.level()
                    && ticks >= previousTicks && ticks >= 0 && ticks < ServerCannonHandler.CHARGE_TICKS;
        }

        private void follow() {
            this.x = player.getX();
            this.y = player.getY();
            this.z = player.getZ();
        }

        @Override
        public void tick() {
            if (!valid()) {
                stop();
                return;
            }
            // Updated only after the validity check, so the next tick compares against this tick's
            // count.
            this.previousTicks = CannonChargeVfx.chargeTicks(player);
            follow();
        }
    }
}
