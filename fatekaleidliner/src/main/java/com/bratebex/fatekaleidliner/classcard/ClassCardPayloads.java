package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network of the class card: the client asks the server to transform with a satchel card, or to
 * revert with a negative index.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class ClassCardPayloads {

	private ClassCardPayloads() {
	}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// Client and server must register with the same version string.
		PayloadRegistrar registrar = event.registrar("1");
		// client -> server
		registrar.playToServer(TransformRequestPayload.TYPE, TransformRequestPayload.STREAM_CODEC,
				ClassCardPayloads::onTransformRequest);
	}

	/** Client -> server: transform with the card at cardIndex; any negative index reverts. */
	public static void sendTransformRequest(int cardIndex) {
		PacketDistributor.sendToServer(new TransformRequestPayload(cardIndex));
	}

	private static void onTransformRequest(TransformRequestPayload payload, IPayloadContext ctx) {
		if (!(ctx.player() instanceof ServerPlayer sp)) return;
		// The index is untrusted; tryTransform bounds-checks it against the satchel it finds.
		ClassCardTransform.tryTransform(sp, payload.cardIndex());
	}
}
