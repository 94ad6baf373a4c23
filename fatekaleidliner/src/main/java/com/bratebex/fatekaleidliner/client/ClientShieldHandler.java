/*
 * Applies shield on/off packets from the server to ClientShieldState and plays an activation burst
 * when a client player's shield turns on. On logout it empties that state and calls
 * ManaShieldRenderer.resetFailure.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.network.ShieldVisualPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class ClientShieldHandler
{
    private ClientShieldHandler()
    {
    }

    public static void onShieldVisual(ShieldVisualPayload payload,
                                      IPayloadContext context)
    {
        Minecraft mc = Minecraft.getInstance();
        Entity entity = mc.level == null ? null : mc.level.getEntity(payload.entityId());
        // Read before set so that an off-to-on change can be detected; a repeated active packet
        // for an entity already marked active plays no second burst.
        boolean wasActive = ClientShieldState.isActive(entity);

        ClientShieldState.set(payload.entityId(), payload.active());

        if (payload.active() && !wasActive
            && entity instanceof AbstractClientPlayer player)
        {
            ManaShieldRenderer.playActivationBurst(player);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event)
    {
        ClientShieldState.clear();
        ManaShieldRenderer.resetFailure();
    }
}
