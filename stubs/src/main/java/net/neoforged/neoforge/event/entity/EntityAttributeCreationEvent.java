// Plain stand-in for NeoForge's EntityAttributeCreationEvent (written from the mod's calls alone).
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on each mod bus after registration so mods can give their new living entity types
 * their default attributes; a type that already has defaults cannot be given new ones here.
 */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (DefaultAttributes.hasSupplier(type) || suppliers.containsKey(type))
            throw new IllegalStateException("Duplicate default attributes for entity type " + type);
        suppliers.put(type, supplier);
    }

    /** Called by the loader after posting: stores the suppliers as the types' defaults. */
    public void apply() {
        suppliers.forEach(DefaultAttributes::put);
    }
}
