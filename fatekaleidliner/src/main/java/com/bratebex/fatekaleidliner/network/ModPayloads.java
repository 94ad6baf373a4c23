package com.bratebex.fatekaleidliner.network;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ServerShieldHandler;
import com.bratebex.fatekaleidliner.assassinheart.HeartClientBridge;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.CrescentBladeEntity;
import com.bratebex.fatekaleidliner.entity.SapphireBeamEntity;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.item.SapphireItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Custom network payloads + their server-side handlers.
 *   server -> client : ShieldVisualPayload (shield on/off per player)
 *   server -> client : BeamFireSoundPayload (근처 발사음 재생 신호)
 *   server -> client : ImpactVfxPayload (impact vanilla particles)
 *   client -> server : ShieldStatePayload (shield on/off)
 *   client -> server : BeamTipPayload (client-resolved blade tip)
 *   client -> server : FireBladePayload (fire from the held wand)
 *
 * The shield logic itself lives in {@link com.bratebex.fatekaleidliner.ServerShieldHandler}.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class ModPayloads {

    /** Distance within which a beam-fire sound payload is sent (other players only — the shooter is excluded). */
    private static final double BEAM_SOUND_RADIUS = 16.0;

    /** Reported tips older than this are not adopted. */
    public static final int TIP_REPORT_MAX_AGE_TICKS = 10;
    /** Max distance between the reported tip and the server tip for the reported one to be adopted. */
    public static final double TIP_REPORT_MAX_DISTANCE = 1.5D;
    /**
     * This is the tolerance for comparing float charge values in chargeMatches.
     */
    public static final float TIP_REPORT_CHARGE_EPSILON = 0.0001F;
    /**
     * Holds one latest report per player, keyed by UUID, and newer reports overwrite older ones.
     * It is filled by onBeamTip and read by adoptReportedBeamTip.
     */
    private static final Map<UUID, ReportedTip> REPORTED_TIPS = new ConcurrentHashMap<>();

    /** Latest client-reported tip and server game time when it arrived. */
    public record ReportedTip(float charge, Vec3 tip, long gameTime) {}

    private ModPayloads() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register with the same version string.
        PayloadRegistrar registrar = event.registrar("1");
        // client -> server
        registrar.playToServer(FireBladePayload.TYPE, FireBladePayload.STREAM_CODEC, ModPayloads::onFireBlade);
        registrar.playToServer(BeamTipPayload.TYPE, BeamTipPayload.STREAM_CODEC, ModPayloads::onBeamTip);
        registrar.playToServer(ShieldStatePayload.TYPE, ShieldStatePayload.STREAM_CODEC, ModPayloads::onShieldState);
        // server -> client
        registrar.playToClient(ShieldVisualPayload.TYPE, ShieldVisualPayload.STREAM_CODEC, HeartClientBridge::onShieldVisual);
        registrar.playToClient(ImpactVfxPayload.TYPE, ImpactVfxPayload.STREAM_CODEC, HeartClientBridge::onVanillaBurst);
        registrar.playToClient(BeamFireSoundPayload.TYPE, BeamFireSoundPayload.STREAM_CODEC, HeartClientBridge::onBeamFireSound);
    }

    // ---- client -> server senders ----

    public static void sendFireBlade() {
        PacketDistributor.sendToServer(new FireBladePayload());
    }

    public static void sendShieldState(boolean active) {
        PacketDistributor.sendToServer(new ShieldStatePayload(active));
    }

    /** Client -> server: report the local blade tip for the given charge. */
    public static void sendBeamTip(float charge, Vec3 tip) {
        PacketDistributor.sendToServer(new BeamTipPayload(charge, tip));
    }

    private static void onBeamTip(BeamTipPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // The report is stamped with server game time on arrival, so its age is measured on the
        // server clock and not the client's.
        REPORTED_TIPS.put(sp.getUUID(), new ReportedTip(payload.charge(), payload.tip(), sp.serverLevel().getGameTime()));
    }

    /**
     * Use the client's reported blade tip when it is fresh, close enough to the server's tip and
     * reported for a matching charge; otherwise keep the server value.
     */
    public static Vec3 adoptReportedBeamTip(ServerPlayer player, Level level, float charge, Vec3 serverTip) {
        ReportedTip reported = REPORTED_TIPS.get(player.getUUID());
        if (reported == null) {
            FateKaleidLiner.LOGGER.info("[FKL-TIP-ACCEPT] adopted={} reported={} serverTip={} distance={}",
                    "serverTip", "none", fmtTip(serverTip), "-1.0000");
            return serverTip;
        }
        // Stale entries are removed here, but this call still evaluates them and then rejects them
        // on age.
        long age = level.getGameTime() - reported.gameTime();
        if (age > TIP_REPORT_MAX_AGE_TICKS) {
            REPORTED_TIPS.remove(player.getUUID());
        }
        double distance = reported.tip().distanceTo(serverTip);
        // Example: a report stamped at tick 100 is still adopted at tick 110 (age 10). At tick 111
        // it is rejected, and a negative age is always rejected.
        boolean adopted = age >= 0
                && age <= TIP_REPORT_MAX_AGE_TICKS
                && distance <= TIP_REPORT_MAX_DISTANCE
                && chargeMatches(reported.charge(), charge);
        FateKaleidLiner.LOGGER.info("[FKL-TIP-ACCEPT] adopted={} reported={} serverTip={} distance={}",
                adopted ? "reported" : "serverTip", fmtTip(reported.tip()), fmtTip(serverTip), String.format("%.4f", distance));
        return adopted ? reported.tip() : serverTip;
    }

    private static boolean chargeMatches(float reported, float charge) {
        // Accepts an exact match or a difference of one 1/40 step. For example, charge 0.5 accepts
        // 0.475, 0.5 or 0.525, each within 0.0001.
        if (Math.abs(reported - charge) <= TIP_REPORT_CHARGE_EPSILON) return true;
        float step = 1.0F / RubyItem.BEAM_CHARGE_TICKS;
        return Math.abs(reported - (charge + step)) <= TIP_REPORT_CHARGE_EPSILON
                || Math.abs(reported - (charge - step)) <= TIP_REPORT_CHARGE_EPSILON;
    }

    private static String fmtTip(Vec3 tip) {
        return String.format("(%.4f, %.4f, %.4f)", tip.x, tip.y, tip.z);
    }

    // ---- server-side handlers ----

    private static void onShieldState(ShieldStatePayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        if (payload.active()) {
            ServerShieldHandler.activate(sp);
        } else {
            ServerShieldHandler.deactivate(sp);
        }
    }

    private static void onFireBlade(FireBladePayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Only the wand fires (RubyItem).
        ItemStack held = sp.getMainHandItem();
        // SapphireItem extends RubyItem, so both items pass this check. Any other item is ignored
        // without a warning.
        if (!(held.getItem() instanceof RubyItem ruby)) return;

        // mana 검증 — 사파이어 5, 루비 10
        boolean sapphire = ruby instanceof SapphireItem;
        double cost = sapphire ? SapphireItem.SHORT_BEAM_MANA_COST : RubyItem.BLADE_MANA_COST;
        // Mana is checked before it is consumed, so a short player loses nothing. The return value
        // of consume is not used.
        if (!PlayerMana.has(sp, cost)) { PlayerMana.warnNotEnoughMana(sp); return; }
        PlayerMana.consume(sp, cost);

        sp.resetAttackStrengthTicker();

        ServerLevel level = sp.serverLevel();
        if (sapphire) {
            level.addFreshEntity(SapphireBeamEntity.shoot(level, sp, held));
            // With a null player, everyone nearby hears the sound, including the shooter.
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            level.addFreshEntity(CrescentBladeEntity.shoot(level, sp, held));
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0F, 1.4F);
        }
        // Firing ends the shield.
        ServerShieldHandler.deactivate(sp);
    }

    /**
     * 발사자 자신 외의 근처 플레이어에게 발사음 재생을 요청하는 s2c 패킷.
     */
    public static void playBeamFireSoundForOthers(ServerLevel level, ServerPlayer shooter) {
        // The shooter is passed as the excluded player, so only other players within 16 blocks
        // receive the packet.
        PacketDistributor.sendToPlayersNear(level, shooter,
                shooter.getX(), shooter.getY(), shooter.getZ(), BEAM_SOUND_RADIUS,
                new BeamFireSoundPayload(shooter.getId()));
    }
}
