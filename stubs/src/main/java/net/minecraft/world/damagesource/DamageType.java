// Plain stand-in for Minecraft's DamageType (written from the mod's calls alone).
package net.minecraft.world.damagesource;

/**
 * A kind of damage, loaded from {@code data/<ns>/damage_type/<id>.json}:
 * {@code {"message_id": "...", "exhaustion": 0.1}}.
 */
public record DamageType(String msgId, float exhaustion) {
}
