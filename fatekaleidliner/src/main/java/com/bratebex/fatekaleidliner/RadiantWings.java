/*
 * Decides on each call whether a living entity holds a plain ruby in one hand and a sapphire in
 * the other. It also holds the tuning numbers for the buffs and the health drain tied to that
 * state. isActive reads both hands afresh every time and keeps nothing between calls, so it can be
 * queried every tick.
 */
package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.item.SapphireItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 红宝石 × 蓝宝石 双持的光翼状态。
 *
 * <p>判定由 {@link #isActive} 每次重算，不存状态。其余为增益相关的数值。</p>
 */
public final class RadiantWings {

    /** 速度 Ⅲ。 */
    public static final int SPEED_AMPLIFIER = 2;
    /** 急迫 Ⅲ。 */
    public static final int HASTE_AMPLIFIER = 2;

    /** 移速倍率。 */
    public static final float FLIGHT_SPEED_MULTIPLIER = 1.6F;
    /** 水中挖掘效率加成。 */
    public static final double WATER_EFFICIENCY_BONUS = 0.18;

    /** 力量 Ⅰ。 */
    public static final int MIGHT_AMPLIFIER = 0;

    /** 剩余时长低于此才续刷（15s）。 */
    public static final int EFFECT_REFRESH_BELOW_TICKS = 300;
    /** 单次续刷时长（20s）。 */
    public static final int EFFECT_DURATION_TICKS = 400;

    /** 伤害倍率。 */
    public static final float DAMAGE_MULTIPLIER = 1.6F;

    /** 掉血间隔：15s 一次。 */
    public static final int HEALTH_DRAIN_INTERVAL_TICKS = 300;
    /**
     * Each drain interval removes 1.0 health, which is half a heart.
     */
    public static final float HEALTH_DRAIN_AMOUNT = 1.0F;
    /** 掉血保底：不把生命压到此量以下。 */
    public static final float HEALTH_DRAIN_MIN_HEALTH = 1.0F;

    private RadiantWings() {}

    /** 一手红宝石、另一手蓝宝石时生效（主副手不限）。每次重判，不存状态。 */
    public static boolean isActive(LivingEntity entity) {
        ItemStack main = entity.getMainHandItem();
        ItemStack off = entity.getOffhandItem();
        boolean mainRuby = isPlainRuby(main);
        boolean offRuby = isPlainRuby(off);
        boolean mainSapphire = main.getItem() instanceof SapphireItem;
        boolean offSapphire = off.getItem() instanceof SapphireItem;
        // Either hand order passes. An empty hand fails every check because its item is air.
        return (mainRuby && offSapphire)
                || (mainSapphire && offRuby);
    }

    /** 是 RubyItem 但不是 SapphireItem。 */
    private static boolean isPlainRuby(ItemStack stack) {
        // Any item that is also a SapphireItem is excluded, so one item never counts as both
        // halves. Two sapphires, one in each hand, return false.
        return stack.getItem() instanceof RubyItem && !(stack.getItem() instanceof SapphireItem);
    }
}
