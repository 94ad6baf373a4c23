/*
 * While DreamSummonVfx reports a player as charging, both arm poses of that player's model are
 * switched to the bow pose just before it renders and put back right after. The original poses
 * wait in a map keyed by model instance between the Pre and Post events. The restore step keeps
 * the forced pose from leaking into later renders of any entity that uses the same model object.
 */
package com.bratebex.fatekaleidliner.classcard;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * 客户端：梦影召唤蓄力期间把手臂姿态改为 {@link HumanoidModel.ArmPose#BOW_AND_ARROW}。
 * <p>
 * 渲染管线逻辑：
 * <ol>
 *     <li>Pre 事件时若目标玩家正在蓄力（{@link DreamSummonVfx#isCharging}）且渲染器持有 {@link PlayerModel}，
 *         把右/左 ArmPose 临时改成 BOW_AND_ARROW。</li>
 *     <li>Post 事件恢复原 ArmPose，避免污染其他实体。</li>
 * </ol>
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class ClassCardPoseHandler {

    private record Saved(HumanoidModel.ArmPose right, HumanoidModel.ArmPose left) {}
    /**
     * Identity keys, so each model object has its own saved entry regardless of how the model
     * defines equals.
     */
    private static final Map<PlayerModel<?>, Saved> SAVED = new IdentityHashMap<>();

    private ClassCardPoseHandler() {}

    /**
     * Lowest priority makes this run after other Pre listeners, so the bow pose is what stays in
     * place for the render.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (!DreamSummonVfx.isCharging(p)) return;
        if (event.getRenderer().getModel() instanceof PlayerModel<?> model) {
            SAVED.put(model, new Saved(model.rightArmPose, model.leftArmPose));
            model.rightArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
            model.leftArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
    }

    @SubscribeEvent
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        if (event.getRenderer().getModel() instanceof PlayerModel<?> model) {
            // Removing the entry leaves nothing behind; a Post for a model this handler did not
            // change finds null and leaves its poses untouched.
            Saved s = SAVED.remove(model);
            if (s != null) {
                model.rightArmPose = s.right;
                model.leftArmPose = s.left;
            }
        }
    }
}
