package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.RubyBeamEntity;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.network.BeamFireSoundPayload;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;
import com.bratebex.fatekaleidliner.network.ModPayloads;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5: holding use with the ruby charges a beam that fires on release. */
class RubyBeamTest {
    @TempDir
    static Path gameDir;
    static Main.Session session;

    @BeforeAll
    static void boot() {
        session = WandGame.start(gameDir);
    }

    private static List<RubyBeamEntity> beams() {
        return session.server().overworld().getEntitiesOfClass(RubyBeamEntity.class, new AABB(-400, -400, -400, 400, 400, 400));
    }

    @Test
    void fullChargeHitsZombieSpendsManaAndOthersNearHearIt() {
        ServerLevel level = session.server().overworld();
        ServerPlayer friend = new ServerPlayer(session.server(), level, new GameProfile(UUID.randomUUID(), "Friend"));
        friend.moveTo(4.5, 0.0, 0.5, 0.0F, 0.0F);
        session.server().getPlayerList().placeNewPlayer(friend);
        Zombie zombie = WandGame.zombie(session, 0.5, 20.5, false, 100.0);
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        WandGame.afterRegen(session);
        double mana = PlayerMana.get(session.player());
        PayloadNetwork.clearLog();

        WandGame.charge(session, 40);
        session.tick();

        assertEquals(100.0 - 35.0, zombie.getHealth(), 1.0E-4);
        assertEquals(mana - 30.0, PlayerMana.get(session.player()));
        assertTrue(PayloadNetwork.sentTo(friend.getUUID()).contains(new BeamFireSoundPayload(session.player().getId())));
        assertFalse(PayloadNetwork.sentTo(session.player().getUUID()).stream().anyMatch(p -> p instanceof BeamFireSoundPayload));
        session.server().getPlayerList().remove(friend);
        zombie.discard();
    }

    @Test
    void fullChargeOnABlockExplodesAndBreaksBlocksOnlyWhenAllowed() {
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        for (boolean breakBlocks : new boolean[] {true, false}) {
            session.chat("/fatekaleidliner breakblocks " + breakBlocks);
            for (int x = -2; x <= 2; x++)
                for (int y = 0; y <= 4; y++)
                    session.server().overworld().setBlockAndUpdate(new BlockPos(x, y, 12), Blocks.STONE.defaultBlockState());
            PayloadNetwork.clearLog();
            WandGame.charge(session, 40);
            assertEquals(breakBlocks, session.server().overworld().getBlockState(new BlockPos(0, 1, 12)).isAir());
            assertTrue(PayloadNetwork.sentTo(session.player().getUUID()).stream().anyMatch(p -> p instanceof ImpactVfxPayload));
        }
        session.chat("/fatekaleidliner breakblocks true");
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 4; y++) session.server().overworld().setBlockAndUpdate(new BlockPos(x, y, 12), Blocks.AIR.defaultBlockState());
        session.tick(31);
    }

    @Test
    void releaseBeforeEightTicksDoesNothing() {
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        session.tick(RubyBeamEntity.LIFETIME_TICKS + 1);
        WandGame.afterRegen(session);
        double mana = PlayerMana.get(session.player());
        WandGame.charge(session, 7);
        session.tick();
        assertTrue(beams().isEmpty());
        assertEquals(mana, PlayerMana.get(session.player()));
    }

    @Test
    void damageFollowsChargeAndPower() {
        assertEquals(0.5F, RubyItem.beamCharge(RubyItem.BOW_USE_DURATION - 20));
        assertEquals(1.0F, RubyItem.beamCharge(0));
        assertEquals(72.0, RubyItem.beamRange(0.2F), 1.0E-4);
        assertEquals(1.0, RubyItem.bladeDamageMultiplier(-2));
        assertEquals(1.0, RubyItem.bladeDamageMultiplier(0));
        assertEquals(1.5, RubyItem.bladeDamageMultiplier(1));
        assertEquals(2.0, RubyItem.bladeDamageMultiplier(3));

        Zombie zombie = WandGame.zombie(session, 0.5, 20.5, false, 100.0);
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        WandGame.charge(session, 8); // the least charge that fires: 0.2
        session.tick();
        assertEquals(100.0 - 7.0, zombie.getHealth(), 1.0E-4);

        ItemStack powered = new ItemStack(ModItems.RUBY.get());
        powered.enchant(session.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.POWER), 1);
        WandGame.hold(session, powered);
        WandGame.charge(session, 20);
        session.tick();
        assertEquals(100.0 - 7.0 - 35.0 * 0.5 * 1.5, zombie.getHealth(), 1.0E-4);
        zombie.discard();
    }

    @Test
    void beamStartsAtTheClientTipOnlyWhenItIsFreshNearAndForTheSameCharge() {
        // In third person the client's tip differs from the server's first-person tip; it is adopted.
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        session.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Vec3 serverTip = RubyItem.wandTip(session.player());
        WandGame.charge(session, 40);
        session.client().options.setCameraType(CameraType.FIRST_PERSON);
        Vec3 start = beams().get(beams().size() - 1).getBeamStart();
        assertTrue(start.distanceTo(serverTip) > 0.5);
        assertTrue(start.distanceTo(serverTip) < ModPayloads.TIP_REPORT_MAX_DISTANCE);
        session.tick(31);

        ServerPlayer player = session.player();
        Vec3 near = serverTip.add(0.0, 1.4, 0.0);
        ModPayloads.sendBeamTip(0.5F, near);
        session.tick();
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.525F, serverTip));
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.55F, serverTip));
        session.tick(9);
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
        session.tick();
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));

        ModPayloads.sendBeamTip(0.5F, serverTip.add(0.0, 1.6, 0.0));
        session.tick();
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
    }
}
