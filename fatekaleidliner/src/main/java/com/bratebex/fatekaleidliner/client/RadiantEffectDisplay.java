/*
 * Registers one display extension for the speed and haste effects during mod-bus client setup. The
 * extension is built once, but its visibility check runs each time the inventory asks, so the
 * icons hide and reappear as the local player's Radiant Wings state changes.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.RadiantWings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Hides the inventory icons of speed and haste while the local player has Radiant Wings active.
 * Uses NeoForge's client effect extension.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class RadiantEffectDisplay {
    private RadiantEffectDisplay() {}

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        IClientMobEffectExtensions hide = new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effectInstance) {
                return !isDualWieldingLocally();
            }
        };

        // One extension instance serves both effects, so the same check governs both icons.
        event.registerMobEffect(hide, MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED);
    }

    private static boolean isDualWieldingLocally() {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player this yields false, which leaves the icons visible.
        return player != null && RadiantWings.isActive(player);
    }
}
