/*
 * Declares the three custom payloads of the charge feature and registers their handlers under one
 * versioned registrar. Clients send Input packets, which are run on the main thread and passed to
 * DreamChargeServer.input only when the sender is a ServerPlayer. The server sends Visual and Form
 * snapshots back, and these are handed on the client's main thread to whatever consumers
 * clientReceiver last installed. Each codec writes and reads its fields in the same order, so a
 * field change must touch both lambdas of that codec.
 */
package com.bratebex.fatekaleidliner.dreamsync;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class DreamChargeNetwork {
    /**
     * Action codes carried in Input.action. The server handles BEGIN, WAIT and CANCEL, and ignores
     * any other value.
     */
    public static final int BEGIN = 0, WAIT = 1, CANCEL = 2;
    /**
     * Phase codes carried in Visual.phase; they match DreamChargeState's constants value for
     * value.
     */
    public static final int CHARGING = 0, AWAITING = 1, SUCCESS = 2, CANCELED = 3, CLEAR = 4;

    /**
     * Client-side sinks, both replaced together by clientReceiver. They start as no-ops, so
     * visuals and forms that arrive before registration are discarded.
     */
    private static Consumer<Visual> receiver = p -> {};
    private static Consumer<Form> formReceiver = p -> {};

    private DreamChargeNetwork() {}

    public static void clientReceiver(Consumer<Visual> value, Consumer<Form> formValue) {
        receiver = value;
        formReceiver = formValue;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fatekaleidliner", path);
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string is the protocol version for these payloads, which both sides must agree on.
        var registrar = event.registrar("dream-charge-1");
        // enqueueWork defers the work to the main thread, because DreamChargeServer reads game
        // state and mutates its plain HashMaps.
        registrar.playToServer(Input.TYPE, Input.CODEC, (input, context) -> context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) DreamChargeServer.input(player, input);
        }));
        registrar.playToClient(Visual.TYPE, Visual.CODEC, (visual, context) -> context.enqueueWork(() -> receiver.accept(visual)));
        registrar.playToClient(Form.TYPE, Form.CODEC, (form, context) -> context.enqueueWork(() -> formReceiver.accept(form)));
    }

    /**
     * cardIndex selects a slot in the card satchel. token is a client-chosen session id that later
     * WAIT and CANCEL packets must echo.
     */
    public record Input(int action, int token, int cardIndex) implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(id("dream_charge_input"));
        public static final StreamCodec<FriendlyByteBuf, Input> CODEC = StreamCodec.of(
                (b, p) -> { b.writeVarInt(p.action); b.writeVarInt(p.token); b.writeVarInt(p.cardIndex); },
                b -> new Input(b.readVarInt(), b.readVarInt(), b.readVarInt())
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * age and tailAge are tick counts taken from DreamChargeState, anchor is where charging began,
     * and dimension lets the receiver match the snapshot to a level.
     */
    public record Visual(int entityId, UUID owner, ResourceLocation dimension, int token, int phase, int age, int tailAge, Vec3 anchor) implements CustomPacketPayload {
        public static final Type<Visual> TYPE = new Type<>(id("dream_charge_visual"));
        public static final StreamCodec<FriendlyByteBuf, Visual> CODEC = StreamCodec.of(
                (b, p) -> { b.writeVarInt(p.entityId); b.writeUUID(p.owner); b.writeResourceLocation(p.dimension); b.writeVarInt(p.token); b.writeVarInt(p.phase); b.writeVarInt(p.age); b.writeVarInt(p.tailAge); b.writeVec3(p.anchor); },
                b -> new Visual(b.readVarInt(), b.readUUID(), b.readResourceLocation(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVec3())
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * active tells whether the owner has the assassin form effect; false is also sent to clear the
     * form on untrack, death, logout and dimension change.
     */
    public record Form(int entityId, UUID owner, ResourceLocation dimension, boolean active) implements CustomPacketPayload {
        public static final Type<Form> TYPE = new Type<>(id("dream_outfit_form"));
        public static final StreamCodec<FriendlyByteBuf, Form> CODEC = StreamCodec.of(
                (b, p) -> { b.writeVarInt(p.entityId); b.writeUUID(p.owner); b.writeResourceLocation(p.dimension); b.writeBoolean(p.active); },
                b -> new Form(b.readVarInt(), b.readUUID(), b.readResourceLocation(), b.readBoolean())
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
