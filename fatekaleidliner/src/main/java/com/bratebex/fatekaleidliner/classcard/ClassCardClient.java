/*
 * Runs the client side of class-card use. A Shift plus panel-key press opens the card panel when a
 * card satchel is found and either a ruby wand is held or the assassin form effect is active.
 * Choosing a card there calls beginCharge, and onClientTick then counts the charge down each tick.
 * Damage, moving past the threshold or a change of main-hand item cancels the charge; reaching
 * zero sends the transform request for the chosen slot. Static fields hold the single charge in
 * progress, resetVisualCharge wipes them whenever the player, level or connection goes away, and
 * DreamSummonVfx is started, ticked, finished or cancelled alongside.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;
import com.bratebex.fatekaleidliner.item.RubyItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端职介牌运行期状态：蓄力倒计时、打断判定与按键轮询。
 * <p>
 * 进入蓄力后移动/受击/换手立即取消；
 * 时间到则向服务端发送变身请求。
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClassCardClient {

    /** 蓄力时长（ticks）：4 秒。 */
    public static final int CHARGE_TICKS = 80;
    /** 移动取消阈值（距离平方，0.35 方块）。 */
    private static final double MAX_MOVE_SQR = 0.35D * 0.35D;

    /**
     * Remaining charge ticks; any positive value means a charge is running, which is what
     * isCharging reports.
     */
    private static int chargeTicks = 0;
    /**
     * Satchel slot being charged, or -1 for none; resetting it right after the request is sent
     * keeps the request to a single send per charge.
     */
    private static int chargeIndex = -1;
    private static Vec3 chargeOrigin = Vec3.ZERO;
    /**
     * Copied at start so the main-hand check compares against the stack as it was, not against the
     * live stack that may change in place.
     */
    private static ItemStack chargeItem = ItemStack.EMPTY;
    /**
     * Player and level objects at charge start; a later tick that sees different instances drops
     * the charge.
     */
    private static LocalPlayer chargeOwner;
    private static ClientLevel chargeLevel;

    private ClassCardClient() {}

    public static boolean isCharging() {
        return chargeTicks > 0;
    }

    /** 开始蓄力选中的槽位。 */
    public static void beginCharge(int cardIndex) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        // Both sounds play through playLocalSound at the player's position, so only this client
        // hears them.
        DreamSummonVfx.begin(minecraft, cardIndex);
        chargeOwner = minecraft.player;
        chargeLevel = minecraft.level;
        chargeTicks = CHARGE_TICKS;
        chargeIndex = cardIndex;
        chargeOrigin = minecraft.player.position();
        // Snapshot of the main hand; any later difference in item or components breaks the charge.
        chargeItem = minecraft.player.getMainHandItem().copy();
        playLocalSound(minecraft, "dream_summon", 1.0F, 1.0F);
        playLocalSound(minecraft, "dream_burst", 1.0F, 1.0F);
    }

    /** 打断蓄力。 */
    private static void cancel() {
        DreamSummonVfx.cancel();
        chargeTicks = 0;
        chargeIndex = -1;
    }

    /** 清掉客户端持有的蓄力/施法视觉状态（切换世界或断开连接时调用）。 */
    public static void resetVisualCharge() {
        chargeTicks = 0;
        chargeIndex = -1;
        chargeItem = ItemStack.EMPTY;
        chargeOwner = null;
        chargeLevel = null;
        chargeOrigin = Vec3.ZERO;
        DreamSummonVfx.clear();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        resetVisualCharge();
    }

    /**
     * 每 tick：蓄力状态机 + C 键轮询。
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // While out of a world this resets every tick, so no charge survives a disconnect or a
        // missing level.
        if (minecraft.player == null || minecraft.level == null) {
            resetVisualCharge();
            return;
        }

        // Identity comparison: a new player or level object, as after a respawn or dimension
        // change, counts as a different owner even if it is the same person.
        if (chargeTicks > 0
                && (minecraft.player != chargeOwner
                || minecraft.level != chargeLevel
                || !minecraft.player.isAlive()
                || minecraft.player.isSpectator())) {
            resetVisualCharge();
        }

        // The VFX is ticked every tick, even with no charge, so its release or cancel tail keeps
        // advancing after the charge has ended.
        DreamSummonVfx.tick(minecraft);

        if (chargeTicks > 0 && chargeIndex >= 0) {
            // The move check uses squared distance: 0.35 blocks gives 0.1225, so drifting 0.3
            // blocks (0.09) keeps the charge and 0.4 blocks (0.16) breaks it.
            boolean broken = minecraft.player.hurtTime > 0
                    || minecraft.player.position().distanceToSqr(chargeOrigin) > MAX_MOVE_SQR
                    || !ItemStack.isSameItemSameComponents(minecraft.player.getMainHandItem(), chargeItem);
            if (broken) {
                cancel();
                return;
            }
            // Starting from 80, the 80th uninterrupted tick reaches 0 and sends the request, about
            // 4 seconds at 20 ticks per second.
            chargeTicks--;
            if (chargeTicks == 0) {
                DreamSummonVfx.finish();
                ClassCardPayloads.sendTransformRequest(chargeIndex);
                FateKaleidLiner.LOGGER.info("[FKL-CARD] charge finished, request sent for slot {}", chargeIndex);
                chargeIndex = -1;
            }
            // Key polling is skipped entirely while a charge runs.
            return;
        }

        // 未蓄力：有 Screen 打开时不响应
        if (minecraft.screen != null) {
            return;
        }

        // Drains every queued click; a click without Shift, without a satchel, or without wand or
        // assassin form is consumed and dropped.
        while (ClassCardKeybinds.PANEL_KEY.consumeClick()) {
            // C 键需同时按住 Shift
            if (!minecraft.player.isShiftKeyDown()) {
                continue;
            }
            ItemStack satchel = ClassCardTransform.findSatchel(minecraft.player);
            if (satchel.isEmpty() || !(satchel.getItem() instanceof CardSatchelItem)) {
                continue;
            }
            boolean wand = minecraft.player.getMainHandItem().getItem() instanceof RubyItem
                    || minecraft.player.getOffhandItem().getItem() instanceof RubyItem;
            // The effect alone is enough, so the panel and its revert button stay reachable after
            // the wand was swapped for the dagger.
            boolean summoning = minecraft.player.hasEffect(ModClassCardEffects.ASSASSIN_FORM);
            if (!wand && !summoning) {
                continue;
            }
            minecraft.setScreen(new ClassCardPanelScreen());
            FateKaleidLiner.LOGGER.info("[FKL-CARD] opened class card panel");
        }
    }

    /**
     * Builds a variable-range sound event under the mod namespace on each call and plays it at the
     * player, with no distance delay.
     */
    private static void playLocalSound(Minecraft minecraft, String name, float volume, float pitch) {
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", name));
        minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch, false);
    }
}
