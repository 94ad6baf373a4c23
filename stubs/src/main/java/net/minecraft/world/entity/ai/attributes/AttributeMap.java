// Plain stand-in for Minecraft's AttributeMap (written from the mod's calls alone).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * One entity's attribute instances (made on first use); it has exactly the attributes its type's
 * supplier lists, matched by the attribute itself.
 */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The entity's instance of the attribute, or null when its type doesn't have it. */
    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), supplier::createInstance);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    /** The base values, as a list of {id, base} (modifiers are not saved). */
    public ListTag save() {
        ListTag list = new ListTag();
        instances.forEach((attribute, instance) -> instance.getAttribute().unwrapKey().ifPresent(key -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", key.location().toString());
            entry.putDouble("base", instance.getBaseValue());
            list.add(entry);
        }));
        return list;
    }

    /** Restores base values written by {@link #save()} for attributes this entity has. */
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attribute == null) continue;
            AttributeInstance instance = getInstance(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (instance != null) instance.setBaseValue(entry.getDouble("base"));
        }
    }
}
