package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;

/**
 * Adds explanatory lines to the Stellar Form effect's tooltip. NeoForge's
 * {@link GatherEffectScreenTooltipsEvent} lets us append our own lines to the generated ones
 * (name + duration) rather than replacing them.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class RadiantEffectTooltip {
    private RadiantEffectTooltip() {}

    @SubscribeEvent
    public static void onGatherEffectTooltips(GatherEffectScreenTooltipsEvent event) {
        // Identity comparison with the registered Stellar Form effect. Every other effect's
        // tooltip is left untouched.
        if (event.getEffectInstance().getEffect().value() != ModEffects.STELLAR_FORM.get()) {
            return;
        }
        List<Component> tooltip = event.getTooltip();
        tooltip.add(Component.empty()); // visual gap below the vanilla name/duration lines
        // Lines appear in the order they are added below the vanilla lines. Each colour applies to
        // its own line only.
        tooltip.add(line("desc", ChatFormatting.GRAY));
        tooltip.add(line("speed", ChatFormatting.BLUE));
        tooltip.add(line("haste", ChatFormatting.BLUE));
        tooltip.add(line("damage", ChatFormatting.RED));
        tooltip.add(line("cost", ChatFormatting.DARK_RED));
        tooltip.add(line("cannon", ChatFormatting.GOLD));
    }

    private static Component line(String key, ChatFormatting colour) {
        // Keys resolve as tooltip.fatekaleidliner.stellar_form.<key>. A missing translation shows
        // the raw key.
        return Component.translatable("tooltip.fatekaleidliner.stellar_form." + key).withStyle(colour);
    }
}
