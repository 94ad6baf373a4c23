// Plain stand-in for NeoForge's EntityAttributeModificationEvent (written from the mod's calls alone).
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on each mod bus after registration so mods can add attributes to entity types that
 * already have some (players, for instance). The additions become part of the type's defaults.
 */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();

    /** Adds the attribute at its default value. */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        add(type, attribute, attribute.value().getDefaultValue());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double baseValue) {
        builders.computeIfAbsent(type, t -> new AttributeSupplier.Builder(DefaultAttributes.getSupplier(t)))
                .add(attribute, baseValue);
    }

    /** Called by the loader after posting: stores the extended suppliers as the types' defaults. */
    public void apply() {
        builders.forEach((type, builder) -> DefaultAttributes.put(type, builder.build()));
    }
}
