/*
 * Finds a shader-pack API by reflection and asks it whether a pack is in use and whether the
 * shadow pass is rendering. The lookup runs at most once; the instance and methods are cached in
 * static fields. Any reflective failure is logged at most once and treated as false. deferred()
 * additionally requires WandEffectPass to have its shader loaded.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class WandShaderCompat {
	/**
	 * Set before the lookup runs, so a failed lookup is never retried.
	 */
	private static boolean initialized;
	private static Object api;
	private static Method enabled;
	private static Method shadow;
	private static boolean warned;

	private WandShaderCompat() {
	}

	private static void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		// Each class name is tried in turn, and the first one that resolves fully is used; a
		// missing class moves on silently, while other failures are logged and also move on.
		for (String name : new String[] { "net.irisshaders.iris.api.v0.IrisApi", "net.coderbot.iris.api.v0.IrisApi" }) {
			try {
				Class<?> type = Class.forName(name);
				api = type.getMethod("getInstance").invoke(null);
				enabled = type.getMethod("isShaderPackInUse");
				try {
					shadow = type.getMethod("isRenderingShadowPass");
				} catch (NoSuchMethodException absent) {
					// The shadow query is optional; without it, shadowPass() always reports false.
					shadow = null;
				}
				return;
			} catch (ClassNotFoundException ignored) {
			} catch (ReflectiveOperationException | LinkageError failure) {
				warn(failure);
			}
		}
	}

	private static void warn(Throwable failure) {
		// Only the first failure is logged, whichever method hits it.
		if (!warned) {
			FateKaleidLiner.LOGGER.warn("法杖光影兼容接口不可用，保留原渲染", failure);
			warned = true;
		}
	}

	public static boolean active() {
		initialize();
		if (api == null || enabled == null) {
			return false;
		}
		try {
			// Boolean.TRUE.equals turns a null or non-Boolean result into false.
			return Boolean.TRUE.equals(enabled.invoke(api));
		} catch (ReflectiveOperationException | LinkageError failure) {
			warn(failure);
			return false;
		}
	}

	public static boolean shadowPass() {
		if (!active() || shadow == null) {
			return false;
		}
		try {
			return Boolean.TRUE.equals(shadow.invoke(api));
		} catch (ReflectiveOperationException | LinkageError failure) {
			warn(failure);
			return false;
		}
	}

	public static boolean deferred() {
		return active() && WandEffectPass.ready();
	}

	public static RenderType textured(ResourceLocation texture) {
		return RenderType.entityTranslucentEmissive(texture);
	}
}
