/*
 * Tracks per-player cooldown deadlines in memory for one server object at a time. Each query or
 * start first calls observe, which wipes every entry when the server changes or time moves
 * backwards, then drops expired entries.
 */
package com.bratebex.fatekaleidliner.compat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 会话内存冷却表；身份变化或时间回跳时清空。
 */
public final class SessionCooldowns {
    private final long duration;
    private final Map<UUID, Long> deadlines = new HashMap<>();
    private Object owner;
    private long lastTime;

    public SessionCooldowns(long duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException("冷却必须为正数");
        }
        this.duration = duration;
    }

    public void observe(Object server, long now) {
        // Servers are compared by reference, so any different server object resets the table.
        if (owner != server || now < lastTime) {
            deadlines.clear();
        }
        owner = server;
        lastTime = now;
        deadlines.values().removeIf(until -> !valid(until, now));
    }

    private boolean valid(long until, long now) {
        if (until <= now) {
            return false;
        }
        long left = until - now;
        // Rejects deadlines more than one duration ahead; for example, with duration 100, now 50
        // and until 200, left is 150 and the entry is dropped.
        return left > 0 && left <= duration;
    }

    public long remaining(Object server, UUID player, long now) {
        observe(server, now);
        Long until = deadlines.get(player);
        return until == null ? 0 : until - now;
    }

    public void start(Object server, UUID player, long now) {
        observe(server, now);
        long until;
        try {
            until = Math.addExact(now, duration);
        } catch (ArithmeticException overflow) {
            return;
        }
        deadlines.put(player, until);
    }

    public void clear() {
        deadlines.clear();
        owner = null;
        lastTime = 0;
    }
}
