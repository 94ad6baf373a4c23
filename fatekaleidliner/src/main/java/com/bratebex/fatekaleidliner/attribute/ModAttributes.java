package com.bratebex.fatekaleidliner.attribute;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The "mana" resource, exposed as a player attribute that is synced to the
 * client. Its range is {@code 0..1000}.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class ModAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, "fatekaleidliner");

    /** Upper bound of the mana attribute. */
    public static final double MAX_MANA = 1000.0;

    /** Default base value of the mana attribute. */
    public static final double DEFAULT_MANA = 500.0;

    /** Units of mana restored per regen tick. */
    public static final double MANA_REGEN_AMOUNT = 10.0;

    /** Ticks between regen ticks: 5 s * 20 TPS = one regen every 5 seconds. */
    public static final int MANA_REGEN_INTERVAL_TICKS = 100;

    /**
     * Syncable so the client sees the value. The base starts at 500, half of the 1000 cap, and the
     * range bounds it to 0..1000.
     */
    public static final DeferredHolder<Attribute, Attribute> MANA = ATTRIBUTES.register("mana",
            () -> new RangedAttribute("attribute.fatekaleidliner.mana", DEFAULT_MANA, 0.0, MAX_MANA)
                    .setSyncable(true));

    private ModAttributes() {
    }

    @SubscribeEvent
    public static void addPlayerAttributes(EntityAttributeModificationEvent event) {
        // Only players get the attribute. Without it, getAttribute returns null, PlayerMana reads
        // fall back to DEFAULT_MANA, and writes do nothing.
        event.add(EntityType.PLAYER, MANA);
    }
}
