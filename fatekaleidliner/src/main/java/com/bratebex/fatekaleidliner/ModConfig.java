/*
 * Builds one boolean setting, skills.break_blocks with default true, into a ModConfigSpec in the
 * static block, and lays a session-only override over it. breakBlocks returns the override when
 * one is set and the spec value otherwise, while fileValue always reads the spec. setOverride and
 * clearOverride switch between the two, and logState logs both.
 */
package com.bratebex.fatekaleidliner;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

/**
 * 本模组的通用配置。
 *
 * <p><b>破坏方块</b>（{@code breakBlocks}）控制技能是否破坏方块。关闭后粒子与音效照旧，
 * 只是不破坏方块。
 *
 * <p>默认开。
 */
public final class ModConfig {

    private static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue BREAK_BLOCKS;

    /**
     * 本次会话的覆盖值。非空时 {@link #breakBlocks()} 只返回它。
     * {@code volatile}：可能由不同线程读写。不持久化。
     */
    @Nullable private static volatile Boolean override = null;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("本模组技能相关开关。");
        // push and pop around the define put the key in the skills section, so its path is
        // skills.break_blocks.
        b.push("skills");
        b.comment("技能是否破坏方块（关闭后粒子与音效照旧，只是不破坏方块）。");
        BREAK_BLOCKS = b.define("break_blocks", true);
        b.pop();
        SPEC = b.build();
    }

    private ModConfig() {}

    /** 注册用的 spec。 */
    public static ModConfigSpec spec() {
        return SPEC;
    }

    /**
     * 技能是否破坏方块。
     * 有覆盖值用覆盖值，否则用配置文件里的值。
     */
    public static boolean breakBlocks() {
        // Reading the volatile field once into a local matters: if another thread calls
        // clearOverride between the null check and the return, the unboxing still works on the
        // copy and cannot hit null.
        Boolean o = override;
        return o != null ? o : BREAK_BLOCKS.get();
    }

    /**
     * 配置文件里的值（只反映文件，不反映覆盖值）。
     */
    public static boolean fileValue() {
        return BREAK_BLOCKS.get();
    }

    /** 本次会话有没有覆盖值在场。 */
    public static boolean hasOverride() {
        return override != null;
    }

    /** 设本次会话的覆盖值。 */
    public static void setOverride(boolean value) {
        override = value;
    }

    /** 清覆盖值。 */
    public static void clearOverride() {
        override = null;
    }

    /** 记一行当前配置状态，日志带 {@code [FKL-CONFIG]} 标签。 */
    public static void logState() {
        FateKaleidLiner.LOGGER.info(
                "[FKL-CONFIG] common config loaded: skills.break_blocks={} (breakBlocks()={} override={})",
                fileValue(), breakBlocks(), hasOverride() ? override : "none");
    }
}
