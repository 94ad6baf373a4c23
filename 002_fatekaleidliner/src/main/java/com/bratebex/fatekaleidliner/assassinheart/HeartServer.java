package com.bratebex.fatekaleidliner.assassinheart;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.classcard.AssassinStealth;
import com.bratebex.fatekaleidliner.compat.SessionCooldowns;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fatekaleidliner")
public final class HeartServer {
    private static final Map<UUID, Cast> CASTS = new HashMap<>();
    public static final double MANA_COST = 350;
    public static final long COOLDOWN_TICKS = 2400;
    private static final SessionCooldowns COOLDOWNS = new SessionCooldowns(COOLDOWN_TICKS);

    // action: 0 = charge, 1 = release, 2 = cancel, 3 = crush the held heart
    public static void input(final ServerPlayer player, final int action){
        final long now = player.serverLevel().getGameTime();
        Cast cast = CASTS.get(player.getUUID());
        // A cast belongs to the dimension it started in, so any input after a dimension change
        // first cancels it.
        if(cast!=null&&!cast.dimension.equals(player.level().dimension().location().toString())){
            stop(player);
            cast = null;
        }
        // Crushing a held heart comes before the cooldown check, so it works while the skill is
        // cooling down.
        if(action==3){
            crush(player);
            return;
        }
        final MinecraftServer server = player.serverLevel().getServer();
        // The cooldown runs on the overworld clock, so it counts the same whichever dimension the
        // player is in.
        final long rest = COOLDOWNS.remaining(server, player.getUUID(), server.overworld().getGameTime());
        if(rest>0&&action!=2){
            // Rounds remaining ticks up to whole seconds: 21 ticks shows 2, 20 shows 1.
            message(player, "妄想心音冷却中 "+(rest+19)/20+" 秒");
            return;
        }
        if(action==2){
            // Cancel only ends a charge; once armed the cast plays out.
            if(cast!=null&&!cast.arm) stop(player);
            return;
        }
        if(action==0){
            if(!HeartRules.equipped(player)||!player.isShiftKeyDown()||player.containerMenu!=player.inventoryMenu) return;
            if(cast==null){
                cast = new Cast(player, now);
                CASTS.put(player.getUUID(), cast);
                playCalmSound(player);
            }
            // The client must keep sending charge input; the tick ends a charge after 12 ticks
            // without one.
            if(!cast.arm) cast.lastInput = now;
            return;
        }
        // Release only counts while a charge is in progress.
        if(action!=1||cast==null||cast.arm) return;
        if(!HeartRules.equipped(player)||!player.isShiftKeyDown()||!HeartRules.ready(now-cast.started)){
            stop(player);
            return;
        }
        final LivingEntity target = HeartRules.aim(player);
        if(target==null){
            message(player, "未选中 25 格内的生物");
            stop(player);
            return;
        }
        if(!allowed(player, target)){
            message(player, "无法对该玩家使用");
            stop(player);
            return;
        }
        if(!PlayerMana.has(player, MANA_COST)){
            message(player, "魔力不足（需要 350）");
            stop(player);
            return;
        }
        // Mana and cooldown are spent only after every check passes, but a miss at the 12-tick
        // check later does not refund them.
        PlayerMana.consume(player, MANA_COST);
        COOLDOWNS.start(server, player.getUUID(), server.overworld().getGameTime());
        AssassinStealth.endStealth(player);
        cast.arm = true;
        // Restarts the clock, so from here age counts from arming: hit check at 12, finish at 27.
        cast.started = now;
        cast.target = target.getUUID();
        cast.targetId = target.getId();
        cast.point = chest(target);
        broadcast(player, cast, 1);
        playArmSound(player);
        playRapidSound(player);
    }

    public static boolean allowed(final ServerPlayer player, final LivingEntity target){
        return target.isAlive()&&!target.isSpectator()&&!target.isInvulnerable()&&
                (!(target instanceof Player other)||(!other.isCreative()&&player.canHarmPlayer(other)));
    }

    private static Vec3 chest(final LivingEntity entity){
        // Aim point is 60% up the hitbox, e.g. 1.08 above the feet for a 1.8-tall mob.
        return entity.position().add(0, entity.getBbHeight()*.6, 0);
    }

    // phase: 0 = charging, 1 = armed, 2 = hit, 3 = crush, 4 = cancel
    private static void broadcast(final ServerPlayer player, final Cast cast, final int phase){
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new HeartNetwork.Visual(
                player.getId(), cast.targetId, phase, cast.started, cast.point));
    }

    private static void stop(final ServerPlayer player){
        // Removing first makes repeated stops harmless; only an existing cast sends the cancel
        // visual and stops the looping sound.
        final Cast cast = CASTS.remove(player.getUUID());
        if(cast!=null){
            broadcast(player, cast, 4);
            player.connection.send(new ClientboundStopSoundPacket(
                    ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "heart_rapid"),
                    SoundSource.PLAYERS));
        }
    }

    @SubscribeEvent
    public static void tick(final ServerTickEvent.Post event){
        final MinecraftServer server = event.getServer();
        COOLDOWNS.observe(server, server.overworld().getGameTime());
        // Drops casts of players who are no longer online.
        CASTS.keySet().removeIf(id->server.getPlayerList().getPlayer(id)==null);
        for(final ServerPlayer player:server.getPlayerList().getPlayers()){
            final Cast cast=CASTS.get(player.getUUID());
            if(cast==null) continue;
            final long now=player.serverLevel().getGameTime();
            final long age=now-cast.started;
            if(!HeartRules.equipped(player)||!cast.dimension.equals(player.level().dimension().location().toString())){
                stop(player);
                continue;
            }
            if(!cast.arm){
                // A charge needs continuous sneaking, input within the last 12 ticks and no open
                // container.
                if(!player.isShiftKeyDown()||now-cast.lastInput>12||player.containerMenu!=player.inventoryMenu){
                    stop(player);
                    continue;
                }
                final LivingEntity aim=HeartRules.aim(player);
                // With nothing aimed at, the visual points at the player's eyes.
                cast.targetId=aim==null?-1:aim.getId(); cast.point=aim==null?player.getEyePosition():chest(aim);
                // Once fully charged, the rapid sound repeats at most every 158 ticks.
                if(HeartRules.ready(age)&&now-cast.lastRapid>=158){ playRapidSound(player); cast.lastRapid=now; }
                // Charging visuals go out on even ticks only.
                if(age%2!=0) continue;
                broadcast(player,cast,0); continue;
            }
            final LivingEntity target=player.serverLevel().getEntity(cast.target) instanceof final LivingEntity living?living:null;
            // The point tracks the target until the check at age 12 and is frozen after that.
            if(target!=null&&target.isAlive()&&age<=12) cast.point=chest(target);
            // Ticks come one at a time, so age equals 12 on exactly one tick.
            if(age==12){
                // Range is measured to the last tracked point, within 25 blocks, and line of sight
                // is required.
                if(target==null||!allowed(player,target)||player.getEyePosition().distanceTo(cast.point)>25||!player.hasLineOfSight(target)){
                    message(player,"目标已脱离范围或被遮挡");
                } else if(target.getType().is(EntityTypeTags.UNDEAD)){
                    message(player,"不能对亡灵生物使用");
                } else {
                    cast.success=true;
                    broadcast(player,cast,2);
                }
            }
            // The armed visual is resent every 3 ticks.
            if(age%3==0) broadcast(player,cast,1);
            if(age<27) continue;
            // The target is checked again at the end; a hit at age 12 alone does not grant the
            // heart.
            if(cast.success&&target!=null&&allowed(player,target)&&!target.getType().is(EntityTypeTags.UNDEAD)){
                // The heart lasts 600 ticks on the overworld clock, the same clock the ledger
                // expires against.
                final long expires=server.overworld().getGameTime()+600L;
                final UUID token=HeartLedger.get(server).issue(
                        new HeartLedger.Link(player.getUUID(),target.getUUID(),cast.dimension,expires));
                // Whatever was in the main hand is replaced by the heart.
                player.setItemInHand(InteractionHand.MAIN_HAND,HeartItem.create(target.getDisplayName(),token,expires));
            }
            stop(player);
        }
        final long now=server.overworld().getGameTime();
        final boolean expired=HeartLedger.get(server).expire(now);
        HeartExpiry.tick(server,expired);
    }

    public static void crush(final ServerPlayer player){
        // Crushing is refused while a container is open.
        if(!player.isAlive()||player.isSpectator()||player.containerMenu!=player.inventoryMenu) return;
        final ItemStack stack=player.getMainHandItem();
        if(!(stack.getItem() instanceof HeartItem)) return;
        if(HeartItem.clean(stack,player.serverLevel())){
            message(player,"心脏已消散");
            return;
        }
        final UUID token=HeartItem.token(stack);
        final HeartLedger ledger=HeartLedger.get(player.serverLevel().getServer());
        final HeartLedger.Link link=ledger.lookup(token);
        // Only the player the heart was issued to may crush it.
        if(link==null||!link.owner().equals(player.getUUID())){
            message(player,"这不是你夺取的心脏");
            return;
        }
        LivingEntity target=null;
        // The target may be in another dimension, so every loaded level is searched.
        for(final var level:player.serverLevel().getServer().getAllLevels()){
            final var entity=level.getEntity(link.target());
            if(entity instanceof final LivingEntity living){ target=living; break; }
        }
        if(target==null||!allowed(player,target)){
            message(player,"目标已离线、离开加载范围或无法攻击");
            return;
        }
        if(target.getType().is(EntityTypeTags.UNDEAD)){
            message(player,"不能对亡灵生物使用");
            return;
        }
        playCrushSound(player);
        // The token is spent and the stack emptied before damage, so one heart gives one crush.
        ledger.consume(token);
        stack.setCount(0);
        final var source=player.damageSources().playerAttack(player);
        target.hurt(source,5);
        if(target.isAlive()){
            // After the 5 damage, remaining health is set by the drain rule; die is called
            // directly with the same source when that reaches zero.
            target.setHealth(HeartRules.drain(target.getHealth()));
            if(target.getHealth()<=0) target.die(source);
        }
        // Sent to those tracking the target, timed by the target's level.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,new HeartNetwork.Visual(
                player.getId(),target.getId(),3,target.level().getGameTime(),chest(target)));
    }

    static void message(final ServerPlayer player,final String text){
        player.displayClientMessage(Component.literal(text),true);
    }

    // Sneaking with the heart equipped keeps right-clicks for the skill.
    private static boolean reserve(final Player player){
        return HeartRules.equipped(player)&&player.isShiftKeyDown();
    }

    /**
     * Cancelling with SUCCESS keeps the normal item, block or entity interaction from running.
     */
    @SubscribeEvent public static void use(final PlayerInteractEvent.RightClickItem event){ if(reserve(event.getEntity())){event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);} }
    @SubscribeEvent public static void block(final PlayerInteractEvent.RightClickBlock event){ if(reserve(event.getEntity())){event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);} }
    @SubscribeEvent public static void entity(final PlayerInteractEvent.EntityInteract event){ if(reserve(event.getEntity())){event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);} }
    @SubscribeEvent public static void entityAt(final PlayerInteractEvent.EntityInteractSpecific event){ if(reserve(event.getEntity())){event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);} }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event){ CASTS.clear(); COOLDOWNS.clear(); HeartExpiry.clear(); }

    private static void playSound(final ServerPlayer player, final float pitch){
        final var sound=SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "fatekaleidliner","assassin_heart"));
        player.serverLevel().playSound(null,player.getX(),player.getY(),player.getZ(),
                sound,SoundSource.PLAYERS,1,pitch);
    }

    private static void playArmSound(final ServerPlayer player){
        final var sound=SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "fatekaleidliner","heart_arm"));
        player.serverLevel().playSound(null,player.getX(),player.getY(),player.getZ(),
                sound,SoundSource.PLAYERS,1,1);
    }

    private static void playCrushSound(final ServerPlayer player){
        final var sound=SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "fatekaleidliner","heart_crush"));
        player.serverLevel().playSound(null,player.getX(),player.getY(),player.getZ(),
                sound,SoundSource.PLAYERS,1,1);
    }

    private static void playCalmSound(final ServerPlayer player){
        final var sound=SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "fatekaleidliner","heart_calm"));
        player.serverLevel().playSound(null,player.getX(),player.getY(),player.getZ(),
                sound,SoundSource.PLAYERS,1,1);
    }

    private static void playRapidSound(final ServerPlayer player){
        final var sound=SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "fatekaleidliner","heart_rapid"));
        player.serverLevel().playSound(null,player.getX(),player.getY(),player.getZ(),
                sound,SoundSource.PLAYERS,1,1);
    }

    /**
     * Per-player cast state; arm separates charging from the armed phase.
     */
    private static final class Cast{
        final String dimension; long started,lastInput,lastRapid; boolean arm,success; UUID target;
        Vec3 point=Vec3.ZERO; int targetId=-1;
        Cast(final ServerPlayer player,final long now){ dimension=player.level().dimension().location().toString(); lastInput=started=now; }
    }
}
