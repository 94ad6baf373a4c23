// Plain stand-in for Minecraft's Level (written from the mod's calls alone).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;

/**
 * A world: blocks (by chunk, each a map by position), entities in a list, game time, a random,
 * the sounds played and entity events sent in it. Client and server levels both extend it.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<EntityEvent> entityEvents = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() { return damageSources; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public long getGameTime() { return gameTime; }

    /** Advances the game time by one tick (the server's level tick does this). */
    protected void tickTime() { gameTime++; }

    public abstract List<? extends Player> players();

    // ---- chunks and blocks ----

    private static long chunkKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** The chunk at chunk coordinates, loaded (created and announced with ChunkEvent.Load) if needed. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(chunkKey(x, z));
        if (chunk == null) {
            chunk = new LevelChunk();
            chunks.put(chunkKey(x, z), chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Drops a loaded chunk, announcing it with ChunkEvent.Unload. */
    public void unloadChunk(int x, int z) {
        LevelChunk chunk = chunks.remove(chunkKey(x, z));
        if (chunk != null) NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(this, chunk));
    }

    public boolean isLoaded(BlockPos pos) { return chunks.containsKey(chunkKey(pos.getX() >> 4, pos.getZ() >> 4)); }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < MIN_BUILD_HEIGHT || pos.getY() >= MAX_BUILD_HEIGHT;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Places a state; false when outside the build height or nothing changed. */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos)) return false;
        return getChunkAt(pos).setBlockState(pos, state) != state;
    }

    /** Attaches a block entity at its position (in that position's chunk). */
    public void setBlockEntity(BlockEntity blockEntity) {
        getChunkAt(blockEntity.getBlockPos()).getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Whether the player may change the block there: inside the world border. */
    public boolean mayInteract(Player player, BlockPos pos) { return worldBorder.isWithinBounds(pos); }

    /**
     * Replaces the block with air; false when it already was air. Blocks here have no loot tables,
     * so nothing drops even when asked to.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        if (getBlockState(pos).isAir()) return false;
        return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Walks the ray cell by cell from its start and returns the nearest hit on a block's shape in
     * the first cell that has one, or a miss at the end point.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY <= tMaxZ) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return null;
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB shape : context.shape(state, this, pos).toAabbs()) {
            AABB box = shape.move(pos);
            Vec3 hit = box.clip(from, to).orElse(null);
            if (hit != null && (best == null || hit.distanceToSqr(from) < best.distanceToSqr(from))) {
                best = hit;
                bestBox = box;
            }
        }
        if (best == null) return null;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        // The entered face is the box side the hit point lies on, facing against the ray.
        double eps = 1.0E-7;
        Direction face;
        if (dx > 0 && Math.abs(best.x - bestBox.minX) < eps) face = Direction.WEST;
        else if (dx < 0 && Math.abs(best.x - bestBox.maxX) < eps) face = Direction.EAST;
        else if (dy > 0 && Math.abs(best.y - bestBox.minY) < eps) face = Direction.DOWN;
        else if (dy < 0 && Math.abs(best.y - bestBox.maxY) < eps) face = Direction.UP;
        else if (dz > 0 && Math.abs(best.z - bestBox.minZ) < eps) face = Direction.NORTH;
        else if (dz < 0 && Math.abs(best.z - bestBox.maxZ) < eps) face = Direction.SOUTH;
        else face = nearest(-dx, -dy, -dz); // the ray started inside the shape
        return new BlockHitResult(best, face, pos);
    }

    /** The direction closest to the given vector. */
    private static Direction nearest(double x, double y, double z) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = d.getStepX() * x + d.getStepY() * y + d.getStepZ() * z;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    // ---- entities ----

    /** Adds the entity to this level (loading its chunk); false when it is removed already. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        getChunkAt(BlockPos.containing(entity.getX(), entity.getY(), entity.getZ()));
        if (!entities.contains(entity)) entities.add(entity);
        entitiesById.put(entity.getId(), entity);
        return true;
    }

    /** Drops entities that were removed; the level tick calls this. */
    protected void removeRemovedEntities() {
        entities.removeIf(e -> {
            if (!e.isRemoved()) return false;
            entitiesById.remove(e.getId(), e);
            return true;
        });
    }

    /** The live entities, in the order they were added. */
    protected List<Entity> entityList() { return Collections.unmodifiableList(entities); }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** Records the event for the entity's viewers (a client handles it on its copy of the entity). */
    public void broadcastEntityEvent(Entity entity, byte event) {
        entityEvents.add(new EntityEvent(entity, event));
    }

    public List<EntityEvent> getEntityEvents() { return entityEvents; }

    public record EntityEvent(Entity entity, byte event) {}

    // ---- explosions, sounds, particles ----

    public enum ExplosionInteraction { NONE, BLOCK }

    public Explosion explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion.BlockInteraction blocks = interaction == ExplosionInteraction.BLOCK
                ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP;
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks);
        explosion.explode();
        explosion.finalizeExplosion();
        return explosion;
    }

    /**
     * Posts PlayLevelSoundEvent.AtPosition; unless cancelled, records the sound with the event's
     * volume and pitch (who hears it is for the viewers to decide; except is the player left out).
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent.AtPosition event = new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.direct(sound), source, volume, pitch);
        if (NeoForge.EVENT_BUS.post(event).isCanceled() || event.getSound() == null) return;
        playedSounds.add(new PlayedSound(except, x, y, z, event.getSound().value(), event.getSource(), event.getNewVolume(), event.getNewPitch()));
    }

    public List<PlayedSound> getPlayedSounds() { return playedSounds; }

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** Plays a sound for this client only; a server has no one to play it to, the client level overrides this. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
    }

    /** A server shows no particles; the client level overrides this to spawn them. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
