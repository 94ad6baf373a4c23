// Plain stand-in for Minecraft's Enchantment (written from the mod's calls alone).
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * An enchantment as data, read from {@code data/<ns>/enchantment/<id>.json}:
 * <pre>{"description": {"translate": "..."},
 *  "effects": {"minecraft:damage": [{"effect": {"type": "minecraft:add",
 *      "value": {"type": "minecraft:linear", "base": 1.0, "per_level_above_first": 0.5}},
 *    "requirements": {"condition": "minecraft:entity_properties", "entity": "this",
 *      "predicate": {"type": "#minecraft:sensitive_to_smite"}}}]}}</pre>
 * Damage effects are "minecraft:add" or "minecraft:multiply" (key "factor"); values are a number or
 * a linear level-based value. Anything else in the damage effects is refused when loading.
 */
public final class Enchantment {
    private final Component description;
    private final List<DamageEffect> damageEffects;

    private Enchantment(Component description, List<DamageEffect> damageEffects) {
        this.description = description;
        this.damageEffects = damageEffects;
    }

    /**
     * Reads only the description and the minecraft:damage effects, while the game's codec also
     * requires and reads fields such as supported_items, weight, max_level, costs, anvil_cost and
     * slots, and other effect components, all ignored in this stub.
     */
    public static Enchantment fromJson(JsonObject json) {
        JsonObject desc = json.has("description") && json.get("description").isJsonObject() ? json.getAsJsonObject("description") : null;
        Component description = desc != null && desc.has("translate")
                ? Component.translatable(desc.get("translate").getAsString())
                : Component.literal(json.has("description") && json.get("description").isJsonPrimitive() ? json.get("description").getAsString() : "");
        List<DamageEffect> damage = new ArrayList<>();
        if (json.has("effects") && json.getAsJsonObject("effects").has("minecraft:damage")) {
            for (JsonElement e : json.getAsJsonObject("effects").getAsJsonArray("minecraft:damage")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject effect = entry.getAsJsonObject("effect");
                String type = effect.get("type").getAsString();
                boolean multiply;
                JsonElement value;
                if (type.equals("minecraft:add")) {
                    multiply = false;
                    value = effect.get("value");
                } else if (type.equals("minecraft:multiply")) {
                    multiply = true;
                    value = effect.get("factor");
                } else {
                    // Only add and multiply are taken here, whereas the game also allows value
                    // effects such as set and all_of.
                    throw new IllegalArgumentException("Unsupported damage effect type " + type);
                }
                Predicate<Entity> requirement = entry.has("requirements") ? requirement(entry.getAsJsonObject("requirements")) : target -> true;
                damage.add(new DamageEffect(multiply, levelBased(value), requirement));
            }
        }
        return new Enchantment(description, List.copyOf(damage));
    }

    private static LevelBased levelBased(JsonElement value) {
        if (value.isJsonPrimitive()) {
            float constant = value.getAsFloat();
            return level -> constant;
        }
        JsonObject o = value.getAsJsonObject();
        String type = o.get("type").getAsString();
        // Only linear is accepted, unlike the game, which also has clamped, fraction,
        // levels_squared and lookup values.
        if (!type.equals("minecraft:linear")) throw new IllegalArgumentException("Unsupported level-based value " + type);
        float base = o.get("base").getAsFloat();
        float perLevel = o.get("per_level_above_first").getAsFloat();
        return level -> base + perLevel * (level - 1);
    }

    /** Only entity_properties on "this" (the target) checking its type or a type tag. */
    private static Predicate<Entity> requirement(JsonObject json) {
        String condition = json.get("condition").getAsString();
        // The game takes any loot condition as a requirement, but this stub throws for all but
        // this one form.
        if (!condition.equals("minecraft:entity_properties") || !"this".equals(json.get("entity").getAsString()))
            throw new IllegalArgumentException("Unsupported enchantment requirement " + json);
        String type = json.getAsJsonObject("predicate").get("type").getAsString();
        if (type.startsWith("#")) {
            TagKey<net.minecraft.world.entity.EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse(type.substring(1)));
            return target -> target.getType().is(tag);
        }
        ResourceLocation id = ResourceLocation.parse(type);
        return target -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
    }

    /** Applies this enchantment's damage effects, at the given level, to damage against target. */
    float modifyDamage(int level, Entity target, float damage) {
        for (DamageEffect effect : damageEffects) {
            if (!effect.requirement.test(target)) continue;
            float v = effect.value.at(level);
            damage = effect.multiply ? damage * v : damage + v;
        }
        return damage;
    }

    @FunctionalInterface
    private interface LevelBased {
        float at(int level);
    }

    private record DamageEffect(boolean multiply, LevelBased value, Predicate<Entity> requirement) {}

    @Override public String toString() { return "Enchantment " + description.getString(); }
}
