// Plain stand-in for NeoForge's payload channel machinery (written from the mod's calls alone).
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

/**
 * The payload channels of a single-player game, where client and server share one process.
 *
 * <p>Payloads are registered per direction by the PayloadRegistrar. Sending encodes the payload
 * with its STREAM_CODEC into bytes and queues them for the other side; {@link #flushToServer()} and
 * {@link #flushToClient()} (called once per tick by the server and the client) decode each queued
 * payload and hand it to its registered handler with an {@link IPayloadContext}.
 *
 * <p>One client is connected at a time, as one server player ({@link #connect}). Payloads for other
 * server players have no client to reach; like everything sent, they are kept in the log that
 * {@link #sentTo} reads.
 */
public final class PayloadNetwork {
    public enum Flow { SERVERBOUND, CLIENTBOUND }

    private record Channel<T extends CustomPacketPayload>(
            String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private record InFlight(ResourceLocation id, byte[] bytes) {}

    /** A payload as it reached a player's connection (decoded from the bytes sent). */
    public record Sent(UUID player, CustomPacketPayload payload) {}

    /** Distance within which a player's client sees (tracks) an entity; the same as ServerLevel's. */
    public static final double TRACKING_RANGE = 128.0;

    private static final Map<Flow, Map<ResourceLocation, Channel<?>>> CHANNELS = new EnumMap<>(Flow.class);
    private static final Deque<InFlight> TO_SERVER = new ArrayDeque<>();
    private static final Deque<InFlight> TO_CLIENT = new ArrayDeque<>();
    private static final List<Sent> CLIENTBOUND_LOG = new ArrayList<>();
    private static final List<CustomPacketPayload> SERVERBOUND_LOG = new ArrayList<>();

    @Nullable private static MinecraftServer server;
    @Nullable private static UUID connectedPlayer;
    @Nullable private static Supplier<? extends Player> clientPlayer;

    static {
        for (Flow flow : Flow.values()) CHANNELS.put(flow, new LinkedHashMap<>());
    }

    private PayloadNetwork() {}

    /** Adds a channel; each payload id may be registered once per direction. */
    public static synchronized <T extends CustomPacketPayload> void register(
            Flow flow, String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Channel<?>> channels = CHANNELS.get(flow);
        if (channels.containsKey(type.id()))
            throw new IllegalStateException("Duplicate payload registration for " + type.id() + " (" + flow + ")");
        channels.put(type.id(), new Channel<>(version, type, codec, handler));
    }

    /** Whether a payload id is registered for the direction. */
    public static synchronized boolean isRegistered(Flow flow, ResourceLocation id) {
        return CHANNELS.get(flow).containsKey(id);
    }

    /**
     * Connects the local client to the server as the player with the given UUID; the client
     * player supplier gives the player that client-side handlers see.
     */
    public static synchronized void connect(MinecraftServer gameServer, UUID playerId, Supplier<? extends Player> localPlayer) {
        server = gameServer;
        connectedPlayer = playerId;
        clientPlayer = localPlayer;
    }

    /** Drops the connection and anything still in flight. */
    public static synchronized void disconnect() {
        server = null;
        connectedPlayer = null;
        clientPlayer = null;
        TO_SERVER.clear();
        TO_CLIENT.clear();
    }

    static synchronized void sendToServer(CustomPacketPayload payload) {
        if (server == null || connectedPlayer == null)
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no connection");
        InFlight packet = encode(Flow.SERVERBOUND, payload, server.registryAccess());
        SERVERBOUND_LOG.add(decode(Flow.SERVERBOUND, packet, server.registryAccess()));
        TO_SERVER.add(packet);
    }

    static synchronized void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        RegistryAccess access = player.serverLevel().getServer().registryAccess();
        InFlight packet = encode(Flow.CLIENTBOUND, payload, access);
        CLIENTBOUND_LOG.add(new Sent(player.getUUID(), decode(Flow.CLIENTBOUND, packet, access)));
        if (player.getUUID().equals(connectedPlayer) && player.serverLevel().getServer() == server) TO_CLIENT.add(packet);
    }

    /** Runs the server-side handlers of the payloads the client sent since the last call. */
    public static void flushToServer() {
        while (true) {
            InFlight packet;
            ServerPlayer sender;
            RegistryAccess access;
            synchronized (PayloadNetwork.class) {
                packet = TO_SERVER.poll();
                if (packet == null || server == null) return;
                sender = server.getPlayerList().getPlayer(connectedPlayer);
                access = server.registryAccess();
            }
            if (sender == null) continue;
            handle(Flow.SERVERBOUND, packet, access, sender);
        }
    }

    /** Runs the client-side handlers of the payloads the server sent to the local player since the last call. */
    public static void flushToClient() {
        while (true) {
            InFlight packet;
            Player receiver;
            RegistryAccess access;
            synchronized (PayloadNetwork.class) {
                packet = TO_CLIENT.poll();
                if (packet == null || server == null || clientPlayer == null) return;
                receiver = clientPlayer.get();
                access = server.registryAccess();
            }
            handle(Flow.CLIENTBOUND, packet, access, receiver);
        }
    }

    /** Every payload the server sent to the player with this UUID, in order (kept until {@link #clearLog}). */
    public static synchronized List<CustomPacketPayload> sentTo(UUID player) {
        List<CustomPacketPayload> out = new ArrayList<>();
        for (Sent sent : CLIENTBOUND_LOG) if (sent.player().equals(player)) out.add(sent.payload());
        return out;
    }

    /** Every payload the client sent to the server, in order (kept until {@link #clearLog}). */
    public static synchronized List<CustomPacketPayload> sentToServer() {
        return List.copyOf(SERVERBOUND_LOG);
    }

    public static synchronized void clearLog() {
        CLIENTBOUND_LOG.clear();
        SERVERBOUND_LOG.clear();
    }

    /**
     * Whether the viewer's client tracks the entity: another live entity of the same level within
     * the server level's tracking range (the rule ServerLevel posts StartTracking/StopTracking by).
     */
    public static boolean isTracking(ServerPlayer viewer, Entity entity) {
        if (viewer == entity || viewer.level() != entity.level() || entity.isRemoved()) return false;
        return entity.distanceToSqr(viewer) <= TRACKING_RANGE * TRACKING_RANGE;
    }

    private static Channel<?> channel(Flow flow, ResourceLocation id) {
        Channel<?> channel = CHANNELS.get(flow).get(id);
        if (channel == null)
            throw new UnsupportedOperationException("Payload " + id + " is not registered to be sent "
                    + (flow == Flow.SERVERBOUND ? "to the server" : "to the client"));
        return channel;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> InFlight encode(Flow flow, CustomPacketPayload payload, RegistryAccess access) {
        Channel<T> channel = (Channel<T>) channel(flow, payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        channel.codec().encode(buf, (T) payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), bytes);
        return new InFlight(payload.type().id(), bytes);
    }

    private static CustomPacketPayload decode(Flow flow, InFlight packet, RegistryAccess access) {
        Channel<?> channel = channel(flow, packet.id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(packet.bytes()), access);
        CustomPacketPayload payload = channel.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + packet.id() + " left " + buf.readableBytes() + " bytes unread");
        return payload;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Flow flow, InFlight packet, RegistryAccess access, Player receiver) {
        Channel<T> channel = (Channel<T>) channel(flow, packet.id());
        T payload = (T) decode(flow, packet, access);
        channel.handler().handle(payload, new IPayloadContext() {
            @Override public Player player() { return receiver; }

            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Handlers already run on the main thread when the tick flushes the queue.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
