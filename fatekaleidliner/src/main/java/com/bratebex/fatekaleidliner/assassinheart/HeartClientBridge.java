/*
 * Static forwarders that pass shield-visual, impact-burst and beam-sound payloads, with their
 * context, unchanged to ClientShieldHandler and ClientImpactVfx. The class holds no state, and the
 * private constructor stops instances.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.bratebex.fatekaleidliner.client.ClientImpactVfx;
import com.bratebex.fatekaleidliner.client.ClientShieldHandler;
import com.bratebex.fatekaleidliner.network.BeamFireSoundPayload;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;
import com.bratebex.fatekaleidliner.network.ShieldVisualPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class HeartClientBridge {
    private HeartClientBridge() {}

    public static void onShieldVisual(ShieldVisualPayload p, IPayloadContext c) {
        ClientShieldHandler.onShieldVisual(p, c);
    }

    public static void onVanillaBurst(ImpactVfxPayload p, IPayloadContext c) {
        ClientImpactVfx.onVanillaBurst(p, c);
    }

    public static void onBeamFireSound(BeamFireSoundPayload p, IPayloadContext c) {
        ClientImpactVfx.onBeamFireSound(p, c);
    }
}
