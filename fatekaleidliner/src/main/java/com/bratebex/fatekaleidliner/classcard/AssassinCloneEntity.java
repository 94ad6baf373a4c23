package com.bratebex.fatekaleidliner.classcard;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Decoy spawned when a player enters stealth. Wears the owner's skin, does
 * nothing, and acts as the target nearby hostile mobs swap to. Despawns after 30s.
 */
public class AssassinCloneEntity extends PathfinderMob {

	/** Owner UUID, saved with the entity. */
	private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
			SynchedEntityData.defineId(AssassinCloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);
	/** Owner's name, synced so the client can resolve the owner's skin. */
	private static final EntityDataAccessor<String> DATA_OWNER_NAME =
			SynchedEntityData.defineId(AssassinCloneEntity.class, EntityDataSerializers.STRING);

	/**
	 * 600 ticks at 20 per second. Compared against tickCount, which is saved as "Life" so the
	 * timer carries across reloads.
	 */
	private static final int LIFETIME_TICKS = 600; // 30 seconds

	public AssassinCloneEntity(EntityType<? extends AssassinCloneEntity> type, Level level) {
		super(type, level);
		// No AI and persistence required: the clone never moves or despawns naturally; only
		// tick(), death or removal gets rid of it.
		this.setNoAi(true);
		this.setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		// Intentionally empty — clone is inert.
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_OWNER, Optional.empty());
		// An empty string means no name. getDisplayName and the renderer both test isEmpty().
		builder.define(DATA_OWNER_NAME, "");
	}

	public void setOwner(UUID uuid) {
		// A null UUID clears the owner.
		this.entityData.set(DATA_OWNER, Optional.ofNullable(uuid));
	}

	public Optional<UUID> getOwner() {
		return this.entityData.get(DATA_OWNER);
	}

	public void setOwnerName(String name) {
		this.entityData.set(DATA_OWNER_NAME, name == null ? "" : name);
	}

	public String getOwnerName() {
		return this.entityData.get(DATA_OWNER_NAME);
	}

	/** Show the owner's name instead of the entity type name when one is set. */
	@Override
	public Component getDisplayName() {
		String name = getOwnerName();
		if (!name.isEmpty()) {
			return Component.literal(name);
		}
		return super.getDisplayName();
	}

	@Override
	public void tick() {
		super.tick();
		if (this.level().isClientSide) return;

		// Releases monsters before discarding. remove() runs the same clear again, which finds
		// nothing left.
		if (this.tickCount >= LIFETIME_TICKS) {
			clearMonsterTargets();
			this.discard();
			return;
		}

		// Every second, pull in nearby monsters that have no target or target a player.
		if (this.tickCount % 20 == 0) {
			// Runs when tickCount is a multiple of 20, so monsters are pulled at most once a
			// second.
			attractMonsters();
		}
	}

	private void attractMonsters() {
		// Pulls within 16 blocks but releases within 20, so monsters that drift up to 4 blocks
		// further out still get released.
		AABB range = this.getBoundingBox().inflate(16.0);
		List<Monster> nearby = this.level().getEntitiesOfClass(Monster.class, range);
		for (Monster monster : nearby) {
			LivingEntity current = monster.getTarget();
			// A monster already on a non-player target, including this clone, is left alone. Only
			// idle monsters and those chasing a player are redirected.
			if (current != null && !(current instanceof Player)) {
				continue; // already targeting a non-player — leave it
			}
			monster.setTarget(this);
		}
	}

	private void clearMonsterTargets() {
		AABB range = this.getBoundingBox().inflate(20.0);
		for (Monster monster : this.level().getEntitiesOfClass(Monster.class, range)) {
			// Only monsters still locked on this clone are released; other targets stay untouched.
			if (monster.getTarget() == this) {
				monster.setTarget(null);
			}
		}
	}

	// No ambient sound.
	@Override
	protected SoundEvent getAmbientSound() {
		return null;
	}

	// Never takes fall damage.
	@Override
	public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
		return false;
	}

	// Can be targeted by clicks, but cannot be pushed.
	@Override
	public boolean isPickable() {
		return true;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public void die(DamageSource source) {
		clearMonsterTargets();
		super.die(source);
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Monster targets exist on the server, so the client copy skips the scan.
		if (!this.level().isClientSide) {
			clearMonsterTargets();
		}
		super.remove(reason);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Saves the owner UUID only when one is set, the owner's name, and the current age as "Life".
		getOwner().ifPresent(id -> tag.putUUID("Owner", id));
		tag.putString("OwnerName", getOwnerName());
		tag.putInt("Life", this.tickCount);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.hasUUID("Owner")) {
			setOwner(tag.getUUID("Owner"));
		}
		setOwnerName(tag.getString("OwnerName"));
		if (tag.contains("Life")) {
			// Restores the age, so a reloaded clone still expires 600 ticks after it first
			// spawned.
			this.tickCount = tag.getInt("Life");
		}
	}

}
