package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Assassin's thrown dagger projectile, built on vanilla {@link AbstractArrow}.
 * It can never be picked up.
 */
public class ThrownDaggerEntity extends AbstractArrow {
	/**
	 * Base damage before {@link EnchantmentHelper#modifyDamage} applies the thrown
	 * dagger's enchantments.
	 */
	private static final double BASE_DAMAGE = 6.0;

	/**
	 * A copy of the thrown stack. It stays empty when the entity comes from the registry
	 * constructor, and then enchantments are not applied.
	 */
	private ItemStack daggerStack = ItemStack.EMPTY;

	/** Entity-type-registry constructor. */
	public ThrownDaggerEntity(EntityType<? extends ThrownDaggerEntity> type, Level level) {
		super(type, level);
		this.pickup = Pickup.DISALLOWED;
		this.setBaseDamage(BASE_DAMAGE);
	}

	public ThrownDaggerEntity(Level level, LivingEntity shooter, Vec3 origin, ItemStack daggerStack) {
		// The superclass gets a fresh dagger stack. Enchantments are read only from daggerStack.
		super(ModAssassinEntities.THROWN_DAGGER.get(), shooter, level, new ItemStack(ModItems.ASSASSIN_DAGGER.get()), null);
		this.pickup = Pickup.DISALLOWED;
		this.setBaseDamage(BASE_DAMAGE);
		this.daggerStack = daggerStack.copy();
		this.setPos(origin.x, origin.y, origin.z);
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		// Fold the thrown dagger's enchantments into the base damage before the
		// superclass reads getBaseDamage().
		if (this.level() instanceof ServerLevel server && result.getEntity() instanceof LivingEntity target
			&& !this.daggerStack.isEmpty()) {
			// Only server-side hits on living targets with a known stack get enchantment damage. Each
			// hit starts from BASE_DAMAGE, so a hit after a bounce is not enchanted twice.
			float enchantedDamage = EnchantmentHelper.modifyDamage(server, this.daggerStack, target, this.damageSources().arrow(this, this.getOwner()), (float) BASE_DAMAGE);
			// The superclass scales damage by speed; dividing by the current speed
			// keeps the hit close to the enchanted damage.
			float scale = (float) this.getDeltaMovement().length();
			// The 0.1 floor avoids dividing by zero. For example, enchanted damage 8 at speed 2
			// gives base 4, which the superclass scales back to about 8. Below speed 0.1 the hit
			// is no longer compensated fully.
			if (scale < 0.1F) scale = 0.1F;
			this.setBaseDamage(enchantedDamage / scale);
		}
		super.onHitEntity(result);
		if (this.getOwner() instanceof ServerPlayer player) {
			// A dagger hit counts as attacking and ends the thrower's stealth.
			AssassinStealth.endStealth(player);
		}
	}

	@Override
	public void tick() {
		super.tick();
		// Keep the dagger from ever becoming pickable.
		if (this.pickup != Pickup.DISALLOWED) {
			// Reset every tick in case the superclass or other code changes pickup.
			this.pickup = Pickup.DISALLOWED;
		}
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(ModItems.ASSASSIN_DAGGER.get());
	}

	/**
	 * Exposes the protected inGround flag to the renderer.
	 */
	public boolean isStuckInGround() {
		return this.inGround;
	}
}
