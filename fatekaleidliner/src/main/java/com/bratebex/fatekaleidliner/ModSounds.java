/*
 * Registers one sound event, cannon_blast, on a DeferredRegister for the fatekaleidliner
 * namespace. createVariableRangeEvent gives it no fixed range, so its audible distance grows with
 * the volume it is played at. The event's own location repeats the registry id, so both strings
 * must change together.
 */
package com.bratebex.fatekaleidliner;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 本模组自定义音效。 */
public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "fatekaleidliner");

    /** 炮击音效，按距离衰减。 */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_BLAST =
            SOUND_EVENTS.register("cannon_blast", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "cannon_blast")));

    private ModSounds() {}
}
