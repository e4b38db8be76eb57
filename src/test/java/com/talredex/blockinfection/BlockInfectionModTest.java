/*
 * Drives the block-infection mod through commands and simulated block breaks, then checks the
 * world and the settings file on disk. One static server is built once, right after the settings
 * file is deleted, so the file existing afterwards shows that startup wrote defaults. Before each
 * test, reset, next clear and twelve ticks return the mod to defaults and let any queued spread
 * finish. Tests then break a block at a fresh origin, tick twelve times, and inspect its
 * neighbours or reload InfectionConfig from disk. Commands go through the server's dispatcher as a
 * game-master console whose replies are collected in messages, so tests can check both return
 * codes and reply text.
 */
package com.talredex.blockinfection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in server, which loads it as Fabric does; one server per JVM. */
class BlockInfectionModTest {
    /**
     * Path relative to the working directory. Tests overwrite it by hand and read it back through
     * InfectionConfig.load(), so it is shared state across every test.
     */
    private static final Path CONFIG = Path.of("config", "block-infection.json");
    private static MinecraftServer server;
    /**
     * Captured once in startServer. Because the file was deleted just before, true here means
     * building the server wrote the file.
     */
    private static boolean defaultsWrittenAtStart;
    /**
     * Static and never reset, so origins keep moving along x across all tests in the JVM: 40, 80,
     * 120 and so on.
     */
    private static int lastOriginX;

    /**
     * Cleared in resetMod, so index 0 is the first reply sent during the current test.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Holds only the game-master permission; every reply, success or failure, goes to messages.
     */
    private final CommandSourceStack console = new CommandSourceStack(new PermissionSet(Set.of(Permissions.COMMANDS_GAMEMASTER)), messages::add);

    @BeforeAll
    static void startServer() throws Exception {
        // Deleting first is what makes the exists check below meaningful; otherwise a file left by
        // an earlier run would pass it.
        Files.deleteIfExists(CONFIG);
        server = new MinecraftServer();
        defaultsWrittenAtStart = Files.exists(CONFIG);
    }

    @BeforeEach
    void resetMod() throws CommandSyntaxException {
        // Reset restores and saves the default settings, and next clear drops any one-use override
        // left by the previous test.
        run("infection reset");
        run("infection next clear");
        // Twelve ticks is the same wait the tests use for a spread to finish, so spreads still
        // queued from the last test land before this one starts.
        tick(12);
        messages.clear();
    }

    /**
     * Returns the command's own result (1 on success, 0 when the mod refuses, as the tests
     * assert). Input that cannot be parsed or is not permitted throws instead.
     */
    private int run(String command) throws CommandSyntaxException {
        return server.getDispatcher().execute(command, console);
    }

    /**
     * Reads the last reply. A command that sends nothing makes get(-1) throw.
     */
    private String reply(String command) throws CommandSyntaxException {
        run(command);
        return messages.get(messages.size() - 1);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** A spot deep in stone that no other test has touched. */
    private static BlockPos freshOrigin() {
        lastOriginX += 40;
        return new BlockPos(lastOriginX, 20, 0);
    }

    private static Block at(BlockPos pos) {
        return server.overworld().getBlockState(pos).getBlock();
    }

    /**
     * Returns the origin unchanged so callers can chain offset() onto it.
     */
    private static BlockPos breakAndSpread(BlockPos origin) {
        server.breakBlock(origin);
        tick(12);
        return origin;
    }

    /**
     * Blacklisting every key in this list except one leaves that block as the only random pick,
     * which makes the outcome of a spread predictable.
     */
    private void blacklistAllBut(String keep) throws CommandSyntaxException {
        for (String key : List.of("stone", "dirt", "diamond_ore", "tnt", "water", "lava", "spawner")) {
            if (!key.equals(keep)) run("infection blacklist add minecraft:" + key);
        }
    }

    @Test
    void startLoadsTheModAndWritesDefaultSettings() throws CommandSyntaxException {
        assertTrue(defaultsWrittenAtStart);
        // The current command succeeds, returning 1, once the mod's commands are registered.
        assertEquals(1, run("infection current"));
    }

    @Test
    void breakSpreadsASafeRandomBlockAroundIt() throws CommandSyntaxException {
        // With stone excluded, the east neighbour can only pass the check below if the spread
        // replaced it.
        run("infection blacklist add minecraft:stone");
        Set<Block> candidates = Set.of(Blocks.DIRT, Blocks.DIAMOND_ORE, Blocks.TNT, Blocks.WATER, Blocks.LAVA, Blocks.SPAWNER);
        for (int i = 0; i < 5; i++) {
            BlockPos origin = breakAndSpread(freshOrigin());
            // The broken block itself is left as air; the infection fills only its surroundings.
            assertEquals(Blocks.AIR, at(origin));
            assertTrue(candidates.contains(at(origin.offset(1, 0, 0))));
        }
        // Spreads still queued when the server stops are dropped, not applied later.
        BlockPos origin = freshOrigin();
        server.breakBlock(origin);
        server.stop();
        tick(12);
        assertEquals(Blocks.STONE, at(origin.offset(1, 0, 0)));
    }

    @Test
    void infectedSpawnersGetHostileMobsThatAreNoBosses() throws CommandSyntaxException {
        // The one-use override forces the next spread to place spawners.
        run("infection next minecraft:spawner");
        BlockPos origin = breakAndSpread(freshOrigin());
        assertEquals(Blocks.SPAWNER, at(origin.offset(0, 1, 0)));
        // Scans 13 by 5 by 13 around the origin. This covers the patch bounds checked in
        // patchKeepsToItsBoundsAndGrowsOutward at the default radius of 5, so every placed spawner
        // is inspected.
        for (int x = -6; x <= 6; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -6; z <= 6; z++) {
                    if (server.overworld().getBlockEntity(origin.offset(x, y, z)) instanceof SpawnerBlockEntity spawner) {
                        assertEquals(MobCategory.MONSTER, spawner.getEntityType().getCategory());
                        String mob = BuiltInRegistries.ENTITY_TYPE.getKey(spawner.getEntityType()).toString();
                        assertFalse(mob.equals("minecraft:wither") || mob.equals("minecraft:ender_dragon"), mob);
                    }
                }
            }
        }
    }

    @Test
    void disableStopsSpreadingAndEnableBringsItBack() throws CommandSyntaxException {
        run("infection next minecraft:diamond_ore");
        assertEquals("Block Infection disabled.", reply("infection disable"));
        // Disabling is saved to the file, not just held in memory.
        assertFalse(InfectionConfig.load().enabled);
        assertEquals(Blocks.STONE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
        run("infection enable");
        assertTrue(InfectionConfig.load().enabled);
        assertEquals(Blocks.DIAMOND_ORE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
    }

    @Test
    void radiusIsSavedAndOutOfRangeIsRefusedByTheArgument() throws CommandSyntaxException {
        assertEquals("Infection radius set to 3.", reply("infection radius 3"));
        assertEquals(3, InfectionConfig.load().radius);
        // The argument accepts only 1 to 10. Values outside that range fail while parsing, before
        // the command runs, so they throw rather than return 0.
        assertThrows(CommandSyntaxException.class, () -> run("infection radius 0"));
        assertThrows(CommandSyntaxException.class, () -> run("infection radius 11"));
    }

    @Test
    void currentShowsTheStateInOneLine() throws CommandSyntaxException {
        run("infection blacklist add minecraft:dirt");
        // An id without a namespace is accepted and shown as minecraft:water.
        run("infection next water");
        // Radius 5 and the zero counts are the defaults that resetMod restored.
        assertEquals("Block Infection: enabled, radius=5, custom blacklist=1 block(s), custom chances=0, next=minecraft:water.",
                reply("infection current"));
        run("infection next clear");
        assertTrue(reply("infection current").endsWith("next=random."));
    }

    @Test
    void chanceSetListResetOneAndResetAll() throws CommandSyntaxException {
        // Ids are normalised: DIAMOND_ORE becomes minecraft:diamond_ore and dirt gains the
        // namespace. The list keeps the order the chances were set, prints 2 as 2x, and rounds
        // 0.333 to 0.33x.
        run("infection chance minecraft:stone 1.5");
        run("infection chance DIAMOND_ORE 2");
        run("infection chance dirt 0.333");
        assertEquals("Custom infection chances (3): minecraft:stone=1.5x, minecraft:diamond_ore=2x, minecraft:dirt=0.33x",
                reply("infection chance list"));
        // Resetting one id reports the built-in weight it falls back to, and removes only that
        // key, as the next line checks.
        assertEquals("Reset minecraft:diamond_ore to its built-in weight of 3x.", reply("infection chance minecraft:diamond_ore reset"));
        assertEquals(Set.of("minecraft:stone", "minecraft:dirt"), InfectionConfig.load().customWeights.keySet());
        run("infection chance reset");
        assertEquals("No custom infection chances are set.", reply("infection chance list"));
    }

    @Test
    void blacklistAddRemoveListClear() throws CommandSyntaxException {
        run("infection blacklist add minecraft:dirt");
        run("infection blacklist add tnt");
        assertEquals("Custom blacklist (2): minecraft:dirt, minecraft:tnt", reply("infection blacklist list"));
        run("infection blacklist remove minecraft:dirt");
        assertEquals(Set.of("minecraft:tnt"), InfectionConfig.load().blacklist);
        run("infection blacklist clear");
        assertEquals("Custom infection blacklist is empty.", reply("infection blacklist list"));
    }

    @Test
    void resetRestoresAndSavesTheDefaults() throws CommandSyntaxException {
        run("infection disable");
        run("infection radius 2");
        run("infection blacklist add minecraft:dirt");
        run("infection chance minecraft:stone 2");
        run("infection reset");
        InfectionConfig saved = InfectionConfig.load();
        assertTrue(saved.enabled);
        assertEquals(5, saved.radius);
        assertTrue(saved.blacklist.isEmpty() && saved.customWeights.isEmpty());
    }

    @Test
    void blockSuggestionsMatchThePrefixOfTheFullKey() throws CommandSyntaxException {
        // Matching is against the full namespaced key, so minecraft:d offers dirt and diamond_ore,
        // while a bare "dirt" matches nothing.
        assertEquals(List.of("minecraft:dirt", "minecraft:diamond_ore"), suggest("infection next minecraft:d"));
        assertEquals(List.of(), suggest("infection next dirt"));
        assertEquals(List.of("minecraft:bubble_column"), suggest("infection chance minecraft:b"));
        run("infection blacklist add minecraft:dirt");
        // add leaves out ids that are already blacklisted; remove, given an empty partial after
        // the trailing space, offers only the custom entries.
        assertEquals(List.of("minecraft:diamond_ore"), suggest("infection blacklist add minecraft:d"));
        assertEquals(List.of("minecraft:dirt"), suggest("infection blacklist remove "));
    }

    private List<String> suggest(String partial) throws CommandSyntaxException {
        // join() is used because the returned future is expected to be complete already.
        return server.getDispatcher().getCompletionSuggestions(partial, console).join().getList();
    }

    @Test
    void settingsFileIsClampedAndFallsBackToDefaults() throws Exception {
        // A radius of 42 is clamped to 10, and null lists load as empty.
        Files.writeString(CONFIG, "{\"radius\": 42, \"blacklist\": null, \"customWeights\": null}");
        InfectionConfig loaded = InfectionConfig.load();
        assertEquals(10, loaded.radius);
        assertTrue(loaded.blacklist.isEmpty() && loaded.customWeights.isEmpty());
        // A negative radius is clamped up to 1.
        Files.writeString(CONFIG, "{\"radius\": -3}");
        assertEquals(1, InfectionConfig.load().radius);
        // An empty file and truncated JSON both fall back to the default radius of 5 instead of
        // failing.
        for (String broken : List.of("", "{\"radius\": ")) {
            Files.writeString(CONFIG, broken);
            assertEquals(5, InfectionConfig.load().radius);
        }
        // Saves the defaults over the hand-written file so later tests do not read it.
        run("infection reset");
    }

    @Test
    void onlyAGameMasterMayRunInfection() {
        // An empty permission set fails the requirement on the command, so dispatching throws.
        CommandSourceStack player = new CommandSourceStack(new PermissionSet(Set.of()), messages::add);
        assertThrows(CommandSyntaxException.class, () -> server.getDispatcher().execute("infection disable", player));
        // The refused command changed nothing in the saved settings.
        assertTrue(InfectionConfig.load().enabled);
    }

    @Test
    void pickHonoursWeightsBlacklistAndTheOneUseOverride() throws CommandSyntaxException {
        // tnt gets weight 0 and is then allowed again. Since diamond ore still wins, a zero-weight
        // block is never picked.
        blacklistAllBut("diamond_ore");
        run("infection chance minecraft:tnt 0");
        run("infection blacklist remove minecraft:tnt");
        assertEquals(Blocks.DIAMOND_ORE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
        // With every candidate now excluded, the spread places nothing and the neighbour stays
        // stone.
        run("infection blacklist add minecraft:diamond_ore");
        assertEquals(Blocks.STONE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
        // The override places diamond ore despite the blacklist. It is used once: the following
        // break is back to the empty random pick and leaves stone.
        run("infection next minecraft:diamond_ore");
        assertEquals(Blocks.DIAMOND_ORE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
        assertEquals(Blocks.STONE, at(breakAndSpread(freshOrigin()).offset(1, 0, 0)));
    }

    @Test
    void patchKeepsToItsBoundsAndGrowsOutward() throws CommandSyntaxException {
        BlockPos origin = freshOrigin();
        BlockPos barrier = origin.offset(1, 0, 0);
        BlockPos air = origin.offset(0, 0, 1);
        run("infection next minecraft:diamond_ore");
        server.breakBlock(origin);
        // Changed while the spread is pending.
        server.overworld().setBlock(barrier, Blocks.BARRIER.defaultBlockState(), Block.UPDATE_ALL);
        server.overworld().setBlock(air, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        assertEquals(Blocks.DIAMOND_ORE, at(origin.offset(-1, 0, 0)));
        assertEquals(Blocks.STONE, at(origin.offset(3, 0, 0)));
        tick(11);
        // The spread leaves a barrier in place and does not fill air.
        assertEquals(Blocks.BARRIER, at(barrier));
        assertEquals(Blocks.AIR, at(air));
        for (int x = -8; x <= 8; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -8; z <= 8; z++) {
                    BlockPos cell = origin.offset(x, y, z);
                    double distance = Math.sqrt(x * x + z * z);
                    boolean infected = at(cell) == Blocks.DIAMOND_ORE;
                    // Bounds: no cell beyond horizontal distance 5.76 or more than 2 layers away
                    // is infected. Every cell within 3.5 and 1 layer is infected, except the
                    // origin, the barrier and the air cell.
                    if (distance > 5.76 || Math.abs(y) > 2) assertFalse(infected, cell.toString());
                    if (distance <= 3.5 && Math.abs(y) <= 1 && !Set.of(origin, barrier, air).contains(cell)) assertTrue(infected, cell.toString());
                }
            }
        }
    }

    @Test
    void nothingIsPlacedBelowTheBuildHeight() throws CommandSyntaxException {
        run("infection next minecraft:diamond_ore");
        // y=-64 is the lowest build level. Below it the world still reports stone, so the
        // assertion shows the mod placed nothing there.
        BlockPos origin = breakAndSpread(new BlockPos(freshOrigin().getX(), -64, 0));
        assertEquals(Blocks.DIAMOND_ORE, at(origin.offset(0, 1, 0)));
        assertEquals(Blocks.STONE, at(origin.offset(0, -1, 0)));
    }

    @Test
    void placedBlocksDoNotSpreadAgainUntilReplaced() throws CommandSyntaxException {
        blacklistAllBut("diamond_ore");
        run("infection radius 2");
        run("infection next minecraft:tnt");
        BlockPos origin = breakAndSpread(freshOrigin());
        // origin+(1,0,0) holds TNT from the first spread. Breaking it starts no spread, so (1,1,0)
        // keeps its TNT instead of turning to diamond ore.
        breakAndSpread(origin.offset(1, 0, 0));
        assertEquals(Blocks.TNT, at(origin.offset(1, 1, 0)));
        // Replacing a placed block with setBlock makes it count as ordinary again, and breaking it
        // then spreads diamond ore.
        server.overworld().setBlock(origin.offset(-1, 0, 0), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        breakAndSpread(origin.offset(-1, 0, 0));
        assertEquals(Blocks.DIAMOND_ORE, at(origin.offset(-1, 1, 0)));
    }

    @Test
    void commandsRefuseWhatTheyCannotUse() throws CommandSyntaxException {
        // Unknown ids make the command return 0 after sending a failure message.
        assertEquals(0, run("infection next minecraft:nothing"));
        assertEquals("Unknown block: minecraft:nothing", messages.get(0));
        assertEquals(0, run("infection next minecraft:oak_door"));
        assertEquals(0, run("infection next minecraft:barrier"));
        assertEquals(0, run("infection next minecraft:bubble_column"));
        assertEquals("minecraft:fire is excluded from random infections.", reply("infection chance minecraft:fire 2"));
        assertEquals(0, run("infection chance minecraft:nothing 2"));
        assertEquals("minecraft:barrier is already excluded by the mod.", reply("infection blacklist add minecraft:barrier"));
        assertEquals(0, run("infection blacklist add minecraft:nothing"));
        // The blacklist accepts oak_door even though next refuses it. Adding it a second time is
        // reported rather than counted twice.
        assertEquals(1, run("infection blacklist add minecraft:oak_door"));
        assertEquals("minecraft:oak_door is already blacklisted.", reply("infection blacklist add minecraft:oak_door"));
        assertEquals("minecraft:dirt is not in the custom blacklist.", reply("infection blacklist remove minecraft:dirt"));
        assertEquals("minecraft:dirt does not have a custom infection chance.", reply("infection chance minecraft:dirt reset"));
        // None of the refused next commands set an override.
        assertTrue(reply("infection current").endsWith("next=random."));
    }
}
