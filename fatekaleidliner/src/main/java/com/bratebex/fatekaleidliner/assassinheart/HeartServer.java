/*
 * Runs the server side of a charge-and-release skill that takes a target's heart as an item, which
 * the owner can later crush. Client input arrives through input(), which opens, refreshes, cancels
 * or arms a per-player Cast in CASTS. The tick handler then advances each Cast: it re-aims while
 * charging, judges the hit once the arm reaches its extend age, and on return issues a HeartLedger
 * link and puts a HeartItem in the main hand. Crushing looks the token up in the ledger and
 * damages the linked target. Cast timing uses the caster's level clock, while cooldowns and ledger
 * expiry use the overworld clock.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.classcard.AssassinStealth;
import com.bratebex.fatekaleidliner.compat.SessionCooldowns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** Server side of the heart skill: input handling, cast ticking and crushing a taken heart. */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class HeartServer {
    /**
     * Holds one Cast per player UUID; an entry lives from the first accepted HOLD until stop(),
     * the logout sweep in tick, or server stop.
     */
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    public static final double MANA_COST = 350D;
    public static final long COOLDOWN_TICKS = 120 * 20L;
    /**
     * Cooldown of COOLDOWN_TICKS (2400 ticks, 120 seconds), started only when a release spends
     * mana and always read against the overworld game time.
     */
    private static final SessionCooldowns COOLDOWNS = new SessionCooldowns(COOLDOWN_TICKS);

    /**
     * State of one cast. started holds the charge start and is then reset to the arming tick, so
     * tick's age counts from whichever phase is active; lastInput is the last HOLD tick, lastRapid
     * the last rapid-sound tick, and target, targetId and point describe the aimed entity and
     * where visuals aim.
     */
    private static final class Cast {
        final String dimension;
        long started;
        long lastInput;
        long lastRapid;
        boolean arm;
        boolean success;
        UUID target;
        Vec3 point = Vec3.ZERO;
        /**
         * -1 means no target and is sent as-is in Visual packets.
         */
        int targetId = -1;
        Cast(final ServerPlayer player, final long now) {
            // The dimension is fixed at creation; input and tick stop the cast if the player is
            // later found in another one.
            this.dimension = player.level().dimension().location().toString();
            this.lastInput = now;
            this.started = now;
        }
    }

    /**
     * Handles one client action, and the order matters. A dimension change drops the stale cast
     * first, CRUSH bypasses the cooldown, and the cooldown then blocks every action except CANCEL.
     * HOLD starts or refreshes a charge; RELEASE, once every check passes, spends mana, starts the
     * cooldown and arms the cast.
     */
    public static void input(final ServerPlayer player, final int action) {
        final long now = player.serverLevel().getGameTime();
        Cast cast = CASTS.get(player.getUUID());
        if (cast != null && !cast.dimension.equals(player.level().dimension().location().toString())) {
            stop(player);
            cast = null;
        }
        if (action == HeartNetwork.CRUSH) {
            crush(player);
            return;
        }
        final MinecraftServer server = player.serverLevel().getServer();
        final long rest = COOLDOWNS.remaining(server, player.getUUID(), server.overworld().getGameTime());
        // Cancel is exempt so a charge can always be dropped. The seconds shown round up: 21
        // ticks left shows 2, and 20 shows 1.
        if (rest > 0 && action != HeartNetwork.CANCEL) {
            final long left = (rest + 19) / 20L;
            message(player, "妄想心音冷却中 " + left + " 秒");
            return;
        }
        // Only a charging cast can be cancelled; once armed, the cast runs to its end in tick.
        if (action == HeartNetwork.CANCEL) {
            if (cast != null && !cast.arm) stop(player);
            return;
        }
        if (action == HeartNetwork.HOLD) {
            // HOLD needs the skill equipped, sneaking and no container open, the same conditions
            // tick keeps checking while charging.
            if (!HeartRules.equipped(player) || !player.isShiftKeyDown()
                    || player.containerMenu != player.inventoryMenu) {
                return;
            }
            if (cast == null) {
                cast = new Cast(player, now);
                CASTS.put(player.getUUID(), cast);
                playCalmSound(player);
            }
            // Refreshing lastInput keeps the charge alive; tick stops it once more than 12 ticks
            // pass without a HOLD, so the client must repeat HOLD at least that often.
            if (!cast.arm) {
                cast.lastInput = now;
            }
            return;
        }
        // RELEASE is ignored with no cast or an already armed one, so a repeated release cannot
        // spend mana twice.
        if (action != HeartNetwork.RELEASE || cast == null || cast.arm) return;
        // Releasing before HeartRules.ready accepts the charge length simply drops the cast.
        if (!HeartRules.equipped(player) || !player.isShiftKeyDown()
                || !HeartRules.ready(now - cast.started)) {
            stop(player);
            return;
        }
        final LivingEntity target = HeartRules.aim(player);
        if (target == null) {
            message(player, "未选中 25 格内的生物");
            stop(player);
            return;
        }
        if (!allowed(player, target)) {
            message(player, "无法对该玩家使用");
            stop(player);
            return;
        }
        // Every check runs before mana is taken, so a failed release stops the cast without cost
        // or cooldown; a miss at the 12-tick check later does not refund them.
        if (!PlayerMana.has(player, MANA_COST)) {
            message(player, "魔力不足（需要 " + (int) MANA_COST + "）");
            stop(player);
            return;
        }
        PlayerMana.consume(player, MANA_COST);
        COOLDOWNS.start(server, player.getUUID(), server.overworld().getGameTime());
        AssassinStealth.endStealth(player);
        cast.arm = true;
        // Resetting started makes the armed age begin at zero, so EXTEND and RETURN in tick count
        // from this release.
        cast.started = now;
        cast.target = target.getUUID();
        cast.targetId = target.getId();
        cast.point = chest(target);
        broadcast(player, cast, HeartNetwork.ARM);
        playArmSound(player);
        playRapidSound(player);
    }

    /** Players are allowed unless creative or not harmable. Undead are rejected later by the callers. */
    public static boolean allowed(final ServerPlayer player, final LivingEntity target) {
        // Reads as alive, not spectator, not invulnerable, and either not a player or a player who
        // is not creative and whom the caster may harm; && binds tighter than ||.
        return target.isAlive() && !target.isSpectator() && !target.isInvulnerable()
                && (!(target instanceof Player other) || !other.isCreative()
                && player.canHarmPlayer(other));
    }

    /**
     * Aim point is 60% of the bounding box height above the feet, e.g. 1.08 for an entity 1.8
     * tall; HeartVfx uses the same factor.
     */
    private static Vec3 chest(final LivingEntity entity) {
        return entity.position().add(0, entity.getBbHeight() * 0.60D, 0);
    }

    /**
     * Sends a Visual to every player tracking the caster and to the caster, carrying cast.started
     * so clients compute the phase age themselves.
     */
    private static void broadcast(final ServerPlayer player, final Cast cast, final int phase) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new HeartNetwork.Visual(player.getId(), cast.targetId, phase, cast.started,
                        cast.point));
    }

    /**
     * Removes the cast and, only if one existed, tells clients to stop the visual and stops the
     * rapid sound for the caster.
     */
    private static void stop(final ServerPlayer player) {
        final Cast cast = CASTS.remove(player.getUUID());
        if (cast != null) {
            broadcast(player, cast, HeartNetwork.STOP);
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(
                    ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_rapid"),
                    SoundSource.PLAYERS));
        }
    }

    @SubscribeEvent
    public static void tick(final net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Keeps the cooldown table bound to this server and its overworld clock.
        COOLDOWNS.observe(server, server.overworld().getGameTime());
        // Casts of players no longer online are dropped without a STOP packet, since no player
        // object remains to broadcast from.
        CASTS.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            final Cast cast = CASTS.get(player.getUUID());
            if (cast == null) continue;
            final long now = player.serverLevel().getGameTime();
            final long age = now - cast.started;
            if (!HeartRules.equipped(player)
                    || !cast.dimension.equals(player.level().dimension().location().toString())) {
                stop(player);
                continue;
            }
            // In the charging phase the charge ends on losing sneak, stale input or an open
            // container; otherwise it re-aims every tick, so point follows the current target or
            // falls back to the eye position.
            if (!cast.arm) {
                if (!player.isShiftKeyDown() || now - cast.lastInput > 12L
                        || player.containerMenu != player.inventoryMenu) {
                    stop(player);
                    continue;
                }
                final LivingEntity target = HeartRules.aim(player);
                cast.targetId = target == null ? -1 : target.getId();
                cast.point = target == null ? player.getEyePosition() : chest(target);
                // The rapid sound starts once the charge is ready and repeats no sooner than 158
                // ticks after the previous one.
                if (HeartRules.ready(age) && now - cast.lastRapid >= 158L) {
                    playRapidSound(player);
                    cast.lastRapid = now;
                }
                // CHARGING is sent on even ages only, e.g. ages 0, 2 and 4, halving the packet
                // rate.
                if (age % 2L == 0) broadcast(player, cast, HeartNetwork.CHARGING);
                continue;
            }
            final var entity = player.serverLevel().getEntity(cast.target);
            final LivingEntity target = entity instanceof final LivingEntity living ? living : null;
            // The point tracks the live target only until EXTEND; after that it stays where the
            // hit was judged.
            if (target != null && target.isAlive() && age <= HeartRules.EXTEND) cast.point = chest(target);
            // The hit is judged on the tick where age equals EXTEND; success is only recorded
            // here, and the heart is given at RETURN.
            if (age == HeartRules.EXTEND) {
                if (target == null || !allowed(player, target)
                        || player.getEyePosition().distanceTo(cast.point) > HeartRules.RANGE
                        || !player.hasLineOfSight(target)) {
                    message(player, "目标已脱离范围或被遮挡");
                } else if (target.getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)) {
                    message(player, "不能对亡灵生物使用");
                } else {
                    cast.success = true;
                    broadcast(player, cast, HeartNetwork.HIT);
                }
            }
            // ARM is repeated every third tick, so clients that start tracking mid-cast still
            // receive it.
            if (age % 3L == 0) broadcast(player, cast, HeartNetwork.ARM);
            // At RETURN the target is checked again, since it may have died or become protected
            // after the hit. The link expires LIFE ticks later on the overworld clock, and stop
            // runs whether or not a heart was given.
            if (age >= HeartRules.RETURN) {
                if (cast.success && target != null && allowed(player, target)
                        && !target.getType().is(
                        net.minecraft.tags.EntityTypeTags.UNDEAD)) {
                    final long expires = server.overworld().getGameTime() + HeartRules.LIFE;
                    final HeartLedger.Link link = new HeartLedger.Link(player.getUUID(),
                            target.getUUID(), cast.dimension, expires);
                    final UUID token = HeartLedger.get(server).issue(link);
                    // The heart replaces whatever is in the main hand.
                    player.setItemInHand(InteractionHand.MAIN_HAND,
                            HeartItem.create(target.getDisplayName(), token, expires));
                }
                stop(player);
            }
        }
        final long now = server.overworld().getGameTime();
        // Ledger expiry runs every server tick, even with no casts, and its result is handed to
        // HeartExpiry.
        final boolean expired = HeartLedger.get(server).expire(now);
        HeartExpiry.tick(server, expired);
    }

    /**
     * Crushes the heart held in the main hand. The item must pass HeartItem.clean, its token must
     * map to a ledger link owned by this player, and the target must be loaded in some level and
     * still pass allowed and the undead check; only then are the token and the stack spent.
     */
    public static void crush(final ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || player.containerMenu != player.inventoryMenu) return;
        final ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof HeartItem)) return;
        if (HeartItem.clean(stack, player.serverLevel())) {
            message(player, "心脏已消散");
            return;
        }
        final UUID token = HeartItem.token(stack);
        final HeartLedger ledger = HeartLedger.get(player.serverLevel().getServer());
        final HeartLedger.Link link = ledger.lookup(token);
        if (link == null || !link.owner().equals(player.getUUID())) {
            message(player, "这不是你夺取的心脏");
            return;
        }
        LivingEntity target = null;
        // Every level is searched, since the target may have changed dimension after its heart was
        // taken.
        for (final var level : player.serverLevel().getServer().getAllLevels()) {
            final var entity = level.getEntity(link.target());
            if (entity instanceof final LivingEntity living) {
                target = living;
                break;
            }
        }
        if (target == null || !allowed(player, target)) {
            message(player, "目标已离线、离开加载范围或无法攻击");
            return;
        }
        if (target.getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)) {
            message(player, "不能对亡灵生物使用");
            return;
        }
        playCrushSound(player);
        // The token and the stack are spent before damage is dealt, so the same heart cannot be
        // crushed twice.
        ledger.consume(token);
        stack.setCount(0);
        final net.minecraft.world.damagesource.DamageSource source =
                player.damageSources().playerAttack(player);
        target.hurt(source, 5F);
        if (target.isAlive()) {
            // Drain the remaining health; if none is left, kill with the owner's damage source.
            target.setHealth(HeartRules.drain(target.getHealth()));
            if (target.getHealth() <= 0F) target.die(source);
        }
        // The CRUSHED visual goes to players tracking the target, stamped with the target level's
        // time and the target's chest point.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                target, new HeartNetwork.Visual(player.getId(), target.getId(), HeartNetwork.CRUSHED,
                        target.level().getGameTime(), chest(target)));
    }

    static void message(final ServerPlayer player, final String text) {
        player.displayClientMessage(net.minecraft.network.chat.Component.literal(text), true);
    }

    /**
     * True while the skill is equipped and the player sneaks. The four interaction handlers below
     * then cancel vanilla right-click use with a SUCCESS result, so the sneak-hold input does not
     * also use items, blocks or entities.
     */
    private static boolean reserve(final Player player) {
        return HeartRules.equipped(player) && player.isShiftKeyDown();
    }

    @SubscribeEvent
    public static void use(final net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                                   .RightClickItem event) {
        if (reserve(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void block(final net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                                     .RightClickBlock event) {
        if (reserve(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void entity(final net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                                      .EntityInteract event) {
        if (reserve(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void entityAt(final net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                                        .EntityInteractSpecific event) {
        if (reserve(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event) {
        // Static state outlives a server within the same JVM, so it is cleared when the server
        // stops.
        CASTS.clear();
        COOLDOWNS.clear();
        HeartExpiry.clear();
    }

    private static void playSound(final ServerPlayer player, final float pitch) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "assassin_heart"));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, pitch);
    }

    private static void playArmSound(final ServerPlayer player) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_arm"));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void playCrushSound(final ServerPlayer player) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_crush"));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void playCalmSound(final ServerPlayer player) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_calm"));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    private static void playRapidSound(final ServerPlayer player) {
        final SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_rapid"));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

}
