/*
 * Keeps one static set of the entity ids whose shield the server reported active.
 * ClientShieldHandler writes it; isShielding reads it and also requires a RubyItem in the main
 * hand.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ClientShieldState
{
    private static final Set<Integer> ACTIVE = new HashSet<>();

    private ClientShieldState()
    {
    }

    /**
     * Turning a shield off always removes the id. Turning it on records the id only if that entity
     * is currently loaded in the client level.
     */
    public static void set(int entityId, boolean active)
    {
        if (!active)
        {
            ACTIVE.remove(entityId);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Entity entity = mc.level == null ? null : mc.level.getEntity(entityId);

        if (entity != null)
        {
            ACTIVE.add(entityId);
        }
    }

    public static boolean isActive(Entity entity)
    {
        return entity != null && ACTIVE.contains(entity.getId());
    }

    public static boolean isShielding(Entity entity)
    {
        if (entity instanceof LivingEntity living)
        {
            return living.getMainHandItem().getItem() instanceof RubyItem
                && isActive(entity);
        }

        return false;
    }

    public static void clear()
    {
        ACTIVE.clear();
    }
}
