package com.bratebex.fatekaleidliner.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * 사파이어 — RubyItem 을 잇는다. 이름은 파란색, 툴팁에 짧은 광선 마법을 더한다.
 */
public class SapphireItem extends RubyItem {

    /**
     * This is the short-beam mana cost. ModPayloads.onFireBlade charges it for a sapphire instead
     * of the ruby's 10.
     */
    public static final double SHORT_BEAM_MANA_COST = 5.0;

    public SapphireItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The parent's name is copied before styling, so the blue colour is applied to a new
        // component.
        return super.getName(stack).copy().withStyle(ChatFormatting.BLUE);
    }

    /** 툴팁 — 짧은 광선과 광선, 두 마법의 설명과 stats 를 보인다. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents,
                                TooltipFlag tooltipFlag) {
        HolderLookup.Provider registries = context.registries();
        // The power level is computed once here and scales the damage figures in both stat lines.
        int pow = powerLevel(registries, stack);

        // ── 마법 #1: 짧은 광선 ──
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.sapphire.short_beam")
                .withStyle(ChatFormatting.GRAY));
        // Argument order must match the placeholders in the translation key. Only the damage
        // depends on pow; 60 and the cost are fixed values.
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.sapphire.short_beam_stats",
                trimmed(bladeDamage(pow)), 60, trimmed(SHORT_BEAM_MANA_COST))
                .withStyle(ChatFormatting.DARK_GRAY));

        // ── 마법 #2: 광선 ──
        // RubyItem 부모 클래스와 동일한 beam 마법이라 멘트는 ruby 키 그대로 재사용한다.
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.beam")
                .withStyle(ChatFormatting.GRAY));
        // Damage is shown at full charge (1.0F). The other three arguments are fixed and must
        // follow the placeholder order of the ruby stats key.
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.beam_stats",
                trimmed(2.0),
                trimmed(beamDamage(1.0F, pow)),
                (int) BEAM_MAX_RANGE,
                trimmed(BEAM_MANA_COST))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
