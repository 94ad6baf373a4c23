/*
 * On use with attack strength of at least 0.9, the server spends 3 mana and launches one dagger,
 * or a fan of three when the stack carries Multishot. It then sets an 8-tick cooldown and resets
 * the attack ticker. spawnDagger derives each dagger's start point and heading from the player's
 * view.
 */
package com.bratebex.fatekaleidliner.item;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.classcard.ThrownDaggerEntity;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AssassinDaggerItem extends Item {
    public AssassinDaggerItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        float charge = player.getAttackStrengthScale(0.5F);
        // Below 90% attack strength the use fails on both sides before any mana is checked; e.g. a
        // scale of 0.85 returns fail.
        if (charge < 0.9F) {
            return InteractionResultHolder.fail(stack);
        }

        if (!level.isClientSide) {
            // Mana is only checked and spent on the server; if consume reports failure the player
            // is warned and nothing is thrown.
            if (!PlayerMana.consume(player, 3.0)) {
                PlayerMana.warnNotEnoughMana(player);
                return InteractionResultHolder.fail(stack);
            }
            // Only the presence of Multishot matters: any level above zero gives three daggers,
            // otherwise one.
            int multishotLevel = 0;
            ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                if (entry.getKey().is(Enchantments.MULTISHOT)) {
                    multishotLevel = entry.getIntValue();
                }
            }
            
            int daggerCount = multishotLevel > 0 ? 3 : 1;
            float spread = 10.0F; // degrees

            for (int i = 0; i < daggerCount; i++) {
                // With three daggers, i = 0, 1, 2 gives yaw offsets of -10, 0 and +10 degrees and
                // side shifts of -0.28, 0 and +0.28, so the middle dagger follows the view.
                float yawOffset = daggerCount == 3 ? (i - 1) * spread : 0.0F;
                float sideOffset = daggerCount == 3 ? (i - 1) * 0.28F : 0.0F;
                spawnDagger(level, player, stack, yawOffset, sideOffset);
            }

            // These run only after a successful throw; the ticker reset drops charge under 0.9, so
            // the next throw must wait for a recharge.
            player.getCooldowns().addCooldown(this, 8);
            player.resetAttackStrengthTicker();
        }

        // sidedSuccess yields SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    private static void spawnDagger(Level level, Player player, ItemStack stack, float yawOffset, float sideOffset) {
        Vec3 look = player.getLookAngle();
        // Swapping and negating look's x and z gives a horizontal axis at right angles to the
        // view; looking straight up or down makes it near zero, so a fixed +Z axis is used rather
        // than normalizing a zero vector.
        Vec3 side = new Vec3(-look.z, 0.0D, look.x);
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(0.0D, 0.0D, 1.0D);
        }
        side = side.normalize();

        // The start is 0.4 blocks ahead of the eyes and 0.14 plus the fan shift along the side
        // axis, e.g. 0.42 for the i = 2 dagger.
        Vec3 origin = player.getEyePosition().add(look.scale(0.4D)).add(side.scale(0.14D + sideOffset));
        ThrownDaggerEntity dagger = new ThrownDaggerEntity(level, player, origin, stack);
        // Only yaw is offset; pitch follows the player, speed is 3.0 and inaccuracy is 0, so the
        // fan spread is exact.
        dagger.shootFromRotation(player, player.getXRot(), player.getYRot() + yawOffset, 0.0F, 3.0F, 0.0F);
        level.addFreshEntity(dagger);
    }
}
