// Plain stand-in for Minecraft's DamageSources (written from the mod's calls alone).
package net.minecraft.world.damagesource;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import org.jetbrains.annotations.Nullable;

/**
 * Makes damage sources of the level's damage types. A type is looked up in the damage type registry
 * when a source is made, so a type with no data file fails here, as in the game.
 */
public class DamageSources {
    private static final ResourceKey<DamageType> MAGIC = key("magic");
    private static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    private static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    private static final ResourceKey<DamageType> ARROW = key("arrow");
    private static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    private static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    private static final ResourceKey<DamageType> FALL = key("fall");
    private static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");

    private final HolderLookup.Provider registries;

    public DamageSources(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public DamageSource source(ResourceKey<DamageType> type) {
        return source(type, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(registries.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(type), direct, causing);
    }

    public DamageSource fall() {
        return source(FALL);
    }

    public DamageSource magic() {
        return source(MAGIC);
    }

    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        return source(INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource playerAttack(Player player) {
        return source(PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(MOB_ATTACK, mob, mob);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity shooter) {
        return source(ARROW, arrow, shooter);
    }

    /** An explosion set off by {@code direct}; with a responsible entity it counts as that entity's. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing != null && direct != null ? PLAYER_EXPLOSION : EXPLOSION, direct, causing);
    }
}
