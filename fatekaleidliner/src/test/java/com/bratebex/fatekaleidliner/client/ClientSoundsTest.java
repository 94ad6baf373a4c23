/*
 * Sound tests on one shared world, reset after each, reading the client's sound manager. playing()
 * looks at the sounds active now, while soundCount and soundsSince slice the log of played sounds
 * from a marked index. With the wings on, holding use must play the mod's cannon charge instead of
 * the vanilla beacon and warden cues, and the blast loop while the beam fires. cue() replays a
 * single server sound to probe exactly when that suppression applies. Further tests check another
 * player's three fire sounds and the dream and heart sounds.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.classcard.ClassCardTransform;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J22: the cannon's charge sound and blast loop, another player's beam fire sounds, the dream and heart sounds. */
class ClientSoundsTest {
    @TempDir static Path dir;
    static Game g;

    /**
     * The vanilla start cue and the two later cues that the cannon charge is expected to replace.
     */
    static final String START = "minecraft:block.beacon.activate";
    static final List<String> FULL = List.of("minecraft:block.beacon.power_select", "minecraft:entity.warden.sonic_charge");

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 8, -8, 24).at(0.5, 1, 0.5); g.frames(2); }

    @AfterEach void reset() { g.reset(); }

    /**
     * Checks the sounds active right now, not the history, so it tells whether a loop is still
     * running.
     */
    boolean playing(String id) {
        return g.client().getSoundManager().getActive().stream().anyMatch(x -> x.getLocation().toString().equals(id));
    }

    /** The server plays a charge cue dx blocks east of the player (as the ruby's charge does at the player). */
    List<String> cue(SoundEvent sound, float volume, float pitch, double dx) {
        // Marks the log length so that only sounds heard after this point are returned.
        int from = g.soundCount();
        // With a null player, the level sends the sound to every nearby client, the local one
        // included.
        g.level().playSound(null, g.player().getX() + dx, g.player().getY(), g.player().getZ(), sound, SoundSource.PLAYERS, volume, pitch);
        // One frame lets the client receive and play it.
        g.frames(1);
        return g.soundsSince(from);
    }

    @Test void chargingTheCannonPlaysItsChargeSoundInsteadOfTheThreeVanillaCues() {
        g.wings();
        g.frames(2);
        int from = g.soundCount();
        g.client().options.keyUse.setDown(true);
        // Use is held for 45 frames, and the charge sound must be playing at the end.
        g.frames(45);
        assertTrue(playing("fatekaleidliner:cannon_charge"));
        List<String> heard = g.soundsSince(from);
        assertFalse(heard.contains(START), heard.toString());
        assertFalse(heard.stream().anyMatch(FULL::contains), heard.toString());
        g.client().options.keyUse.setDown(false);
        // Two frames after release, the charge sound must have stopped.
        g.frames(2);
        assertFalse(playing("fatekaleidliner:cannon_charge"));
    }

    @Test void onlyCuesWithinABlockOfTheChargeAndInTheirTickWindowsAreCancelled() {
        // A plain ruby charge (no wings) keeps its vanilla start cue.
        g.hands(new ItemStack(ModItems.RUBY.get()), ItemStack.EMPTY);
        g.frames(2);
        int from = g.soundCount();
        g.client().options.keyUse.setDown(true);
        g.frames(3);
        g.client().options.keyUse.setDown(false);
        g.frames(2);
        assertTrue(g.soundsSince(from).contains(START));

        g.wings();
        g.frames(2);
        g.client().options.keyUse.setDown(true);
        g.frames(2);
        // After pressing use, the first cue, on frame 3, matches the start cue exactly and is
        // cancelled. The same cue 1.5 blocks away, or at volume 1.0, is heard.
        assertFalse(cue(SoundEvents.BEACON_ACTIVATE, 0.7F, 1.7F, 0).contains(START));
        assertTrue(cue(SoundEvents.BEACON_ACTIVATE, 0.7F, 1.7F, 1.5).contains(START));
        assertTrue(cue(SoundEvents.BEACON_ACTIVATE, 1.0F, 1.7F, 0).contains(START));
        // At frame 6, power_select at these values is still heard.
        assertTrue(cue(SoundEvents.BEACON_POWER_SELECT, 0.85F, 1.5F, 0).contains(FULL.get(0)));
        g.frames(12);
        // At frame 19, the exact start cue is heard again, so its window has passed.
        assertTrue(cue(SoundEvents.BEACON_ACTIVATE, 0.7F, 1.7F, 0).contains(START));
        g.frames(20);
        // At frame 40, the matching warden charge is cancelled.
        assertFalse(cue(SoundEvents.WARDEN_SONIC_CHARGE, 0.5F, 1.35F, 0).contains(FULL.get(1)));
        g.client().options.keyUse.setDown(false);
        g.frames(2);
    }

    @Test void aFiringCannonPlaysTheBlastLoopUntilTheBeamEnds() {
        g.wings();
        g.frames(2);
        g.client().options.keyUse.setDown(true);
        // 70 frames of use are long enough for the beam to fire and the blast loop to start; 15
        // frames after release it must be gone.
        g.frames(70);
        assertTrue(playing("fatekaleidliner:cannon_blast"));
        g.client().options.keyUse.setDown(false);
        g.frames(15);
        assertFalse(playing("fatekaleidliner:cannon_blast"));
    }

    @Test void anotherPlayersBeamFirePlaysTheThreeFireSoundsAtThatPlayer() {
        // Empty hands, so the local player carries no ruby of their own.
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        ServerPlayer other = g.join("Shooter", 0.5, 1, 6.5);
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUBY.get()));
        g.frames(2);
        other.getMainHandItem().use(g.level(), other, InteractionHand.MAIN_HAND);
        g.frames(45);
        // The played-log size just before release, so the slice below holds only the fire sounds.
        int from = g.client().getSoundManager().getPlayed().size();
        other.releaseUsingItem();
        g.frames(2);
        // Exactly three fire sounds, each at z 6.5: at the shooter, not at the listener at z 0.5.
        List<SoundInstance> fire = g.client().getSoundManager().getPlayed().subList(from, g.soundCount()).stream()
                .filter(x -> List.of("minecraft:entity.guardian.attack", "minecraft:entity.warden.sonic_boom",
                        "minecraft:block.amethyst_block.resonate").contains(x.getLocation().toString())).toList();
        assertEquals(3, fire.size(), fire.toString());
        for (SoundInstance x : fire) assertEquals(6.5, x.getZ(), 1e-6);
    }

    @Test void theDreamSummonAndTheHeartSkillPlayTheirSounds() {
        // Removes every player but the local one, so that players joined by other tests of this
        // shared world are gone.
        for (ServerPlayer other : List.copyOf(g.session.server().getPlayerList().getPlayers()))
            if (other != g.player()) g.session.server().getPlayerList().remove(other);
        int from = g.soundCount();
        g.transform();
        assertTrue(g.soundsSince(from).containsAll(List.of("fatekaleidliner:dream_summon", "fatekaleidliner:dream_burst")));

        // Moves the dagger to the off hand and leaves the main hand empty.
        g.hands(ItemStack.EMPTY, g.player().getMainHandItem());
        g.client().options.keyShift.setDown(true);
        Villager villager = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        from = g.soundCount();
        g.takeHeart();
        g.client().options.keyShift.setDown(false);
        g.use(1);
        g.frames(1);
        // The distinct heart_ ids heard must be exactly these four; repeats collapse in the set.
        assertEquals(Set.of("fatekaleidliner:heart_calm", "fatekaleidliner:heart_arm", "fatekaleidliner:heart_rapid",
                "fatekaleidliner:heart_crush"), Set.copyOf(g.soundsSince(from).stream().filter(x -> x.contains(":heart_")).toList()));
        villager.discard();
        // Reverts the form and clears the hands, so that later tests do not start in assassin
        // form.
        ClassCardTransform.revert(g.player());
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
    }
}
