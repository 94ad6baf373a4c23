// Plain stand-in for Minecraft's ClientLevel (written from the mod's calls alone).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

/**
 * The client's copy of one dimension of the single-player server. Blocks are read from the server
 * level; each client tick {@link #syncFromServer} brings the game time along and keeps a client copy
 * of every server entity (same id, state copied through its saved data and synched data), with
 * players as {@link AbstractClientPlayer}s) and plays the server's sounds that reach the local
 * player. Particles go to the particle engine, sounds to the sound manager.
 */
public class ClientLevel extends Level {
    private static final double PARTICLE_RANGE_SQR = 32.0D * 32.0D;
    private static final AABB EVERYWHERE = new AABB(-3.0E7D, -3.0E7D, -3.0E7D, 3.0E7D, 3.0E7D, 3.0E7D);

    private final Level serverLevel;
    private final Minecraft minecraft;
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Map<Integer, Entity> copies = new HashMap<>();
    private int serverSoundsHeard;

    public ClientLevel(Minecraft minecraft, Level serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess(), true);
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
        // Sounds played before this client arrived are not heard.
        this.serverSoundsHeard = serverLevel.getPlayedSounds().size();
    }

    /** The server level this client level shows. */
    public Level getServerLevel() {
        return serverLevel;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    /**
     * Mirrors the server level: game time, then every entity (new ones are created, gone ones
     * removed, all others updated), then the sounds the server played since the last call that
     * reach the local player (within the sound's range, not excluded for them).
     */
    public void syncFromServer(LocalPlayer localPlayer) {
        while (getGameTime() < serverLevel.getGameTime()) {
            tickTime();
        }
        Set<Integer> seen = new HashSet<>();
        for (Entity source : serverLevel.getEntities((Entity) null, EVERYWHERE, e -> true)) {
            seen.add(source.getId());
            Entity copy = copies.get(source.getId());
            if (copy != null && copy != localPlayer && localPlayer != null
                    && source.getUUID().equals(localPlayer.getUUID())) {
                // A new local player (after respawn) replaces the old copy.
                dropCopy(source.getId());
                copy = null;
            }
            if (copy == null) {
                copy = createCopy(source, localPlayer);
                if (copy == null) {
                    continue;
                }
                copy.setId(source.getId());
                copies.put(source.getId(), copy);
                copyState(source, copy);
                copy.setOldPosAndRot();
                addFreshEntity(copy);
                if (copy instanceof AbstractClientPlayer player && !players.contains(player)) {
                    players.add(player);
                }
            } else {
                copyState(source, copy);
            }
        }
        for (Integer id : List.copyOf(copies.keySet())) {
            if (!seen.contains(id)) {
                dropCopy(id);
            }
        }
        removeRemovedEntities();
        hearServerSounds(localPlayer);
    }

    private void hearServerSounds(LocalPlayer localPlayer) {
        List<PlayedSound> sounds = serverLevel.getPlayedSounds();
        if (serverSoundsHeard > sounds.size()) {
            serverSoundsHeard = 0;
        }
        for (PlayedSound played : List.copyOf(sounds.subList(serverSoundsHeard, sounds.size()))) {
            if (localPlayer == null || (played.except() != null && played.except().getUUID().equals(localPlayer.getUUID()))) {
                continue;
            }
            double range = played.sound().getRange(played.volume());
            if (localPlayer.distanceToSqr(played.x(), played.y(), played.z()) <= range * range) {
                playHeard(played.x(), played.y(), played.z(), played.sound(), played.source(), played.volume(), played.pitch());
            }
        }
        serverSoundsHeard = sounds.size();
    }

    /**
     * A sound played in this level: only the local player's own (predicted) sounds are heard here;
     * the others arrive from the server.
     */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        if (except != null && except == minecraft.player) {
            playHeard(x, y, z, sound, source, volume, pitch);
        }
    }

    /** Posts PlayLevelSoundEvent.AtPosition on this level; unless cancelled, the sound plays. */
    private void playHeard(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent.AtPosition event = new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z),
                Holder.direct(sound), source, volume, pitch);
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || event.getSound() == null) {
            return;
        }
        minecraft.getSoundManager().play(new SimpleSoundInstance(event.getSound().value(), event.getSource(),
                event.getNewVolume(), event.getNewPitch(), random, x, y, z));
    }

    private void dropCopy(int id) {
        Entity copy = copies.remove(id);
        if (copy != null && !copies.containsValue(copy)) {
            if (copy instanceof AbstractClientPlayer player) {
                players.remove(player);
            }
            copy.discard();
        }
    }

    private Entity createCopy(Entity source, LocalPlayer localPlayer) {
        if (source instanceof Player player) {
            if (localPlayer != null && localPlayer.getUUID().equals(player.getUUID())) {
                return localPlayer;
            }
            GameProfile profile = player.getGameProfile();
            return new RemotePlayer(this, profile);
        }
        return source.getType().create(this);
    }

    /** Copies the saved state and synched values, keeping the client's last position for drawing. */
    private static void copyState(Entity source, Entity copy) {
        double xo = copy.getX();
        double yo = copy.getY();
        double zo = copy.getZ();
        float yRotO = copy.getYRot();
        float xRotO = copy.getXRot();
        int tickCount = copy.tickCount;
        copy.load(source.saveWithoutId(new CompoundTag()));
        copy.xo = xo;
        copy.yo = yo;
        copy.zo = zo;
        copy.xOld = xo;
        copy.yOld = yo;
        copy.zOld = zo;
        copy.yRotO = yRotO;
        copy.xRotO = xRotO;
        copy.tickCount = tickCount;
        List<SynchedEntityData.DataValue<?>> values = source.getEntityData().getNonDefaultValues();
        if (values != null) {
            copy.getEntityData().assignValues(values);
        }
        if (source instanceof Player player && copy instanceof AbstractClientPlayer clientPlayer) {
            clientPlayer.setGameMode(player.isCreative(), player.isSpectator());
        }
        if (source.isRemoved()) {
            copy.discard();
        }
    }

    /** Ticks every client entity once, as the client's level tick does. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        removeRemovedEntities();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z,
                            double dx, double dy, double dz) {
        addParticle(particle, particle.getType().getOverrideLimiter(), x, y, z, dx, dy, dz);
    }

    /**
     * Spawns the particle unless it is more than 32 blocks from the camera or the particle setting
     * drops it; {@code force} spawns it regardless.
     */
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                            double dx, double dy, double dz) {
        if (!force) {
            Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
            if (camera.distanceToSqr(x, y, z) > PARTICLE_RANGE_SQR) {
                return;
            }
            ParticleStatus status = minecraft.options.particles().get();
            if (status == ParticleStatus.MINIMAL
                    || (status == ParticleStatus.DECREASED && random.nextInt(3) == 0)) {
                return;
            }
        }
        minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    /** Plays a sound for this client only, at the given position. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
