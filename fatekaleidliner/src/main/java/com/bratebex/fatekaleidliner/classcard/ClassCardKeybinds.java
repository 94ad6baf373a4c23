/*
 * Declares the remappable panel key, defaulting to C and active only in game, and registers it on
 * the mod bus. ClassCardClient polls it each tick and checks Shift separately, so the mapping
 * itself carries no modifier.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.mojang.blaze3d.platform.InputConstants;
import com.bratebex.fatekaleidliner.FateKaleidLiner;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * 客户端可重映射快捷键：职介牌面板。
 * <p>
 * 默认 <b>C + Shift</b> 呼出弹窗。Shift 走原版 isShiftKeyDown，C 走 KeyMapping（IN_GAME）。
 * 玩家可在原版"按键设置"里自行重绑。
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClassCardKeybinds {

    /** 呼出职介牌面板：默认 C + Shift。 */
    public static final KeyMapping PANEL_KEY = new KeyMapping(
            "key.fatekaleidliner.class_card_panel",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_C,
            "key.categories.gameplay");

    private ClassCardKeybinds() {}

    /**
     * The mapping only appears in the controls screen and receives input once registered through
     * this event.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(PANEL_KEY);
        FateKaleidLiner.LOGGER.info("[FKL-CARD] registered keybind key.fatekaleidliner.class_card_panel (default C, with Shift)");
    }
}
