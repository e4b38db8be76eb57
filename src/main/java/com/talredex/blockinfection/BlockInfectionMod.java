/*
 * Turns each player block break on a server level into a spreading patch of one chosen block. A
 * break picks that block by a weighted lottery over the block registry, or by a one-shot override.
 * It then collects nearby non-air cells in a flattened, ragged disc and queues each with a delay
 * equal to its horizontal distance. The end-of-tick handler places due entries and records them in
 * INFECTED_BLOCKS, so breaking a placed block later starts no new spread. The shared static config
 * and override are read by the break handler and changed by the operator-only /infection command
 * tree, where most subcommands save the config after changing it.
 */
package com.talredex.blockinfection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point; every member is static, so the event callbacks and the command handlers
 * share one state for the whole process.
 */
public final class BlockInfectionMod implements ModInitializer {
    public static final String MOD_ID = "blockinfection";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Assigned in onInitialize before any callback is registered; the break handler, spread and
     * commands all read and change this one instance.
     */
    private static InfectionConfig config;

    /**
     * Infected positions per level, keyed by BlockPos.asLong and holding the block the infection
     * placed. The map is keyed by level identity. It and PENDING_SPREAD are cleared when the
     * server stops, so no closed level is kept or changed.
     */
    private static final Map<ServerLevel, Map<Long, Block>> INFECTED_BLOCKS = new IdentityHashMap<>();
    /**
     * FIFO of scheduled placements, filled by spread and drained by processPendingSpread; entries
     * for every level share this one queue.
     */
    private static final Queue<PendingSpread> PENDING_SPREAD = new ArrayDeque<>();

    /**
     * Counts END_SERVER_TICK calls and only advances in processPendingSpread; every dueTick is
     * measured against it.
     */
    private static long serverTick = 0L;
    /**
     * Registry key forced for the next break only; it is held in memory and is not part of config,
     * so saving does not keep it.
     */
    private static String nextBlockOverride = null;

    /**
     * One scheduled placement, applied on the first tick where serverTick has reached dueTick.
     */
    private record PendingSpread(ServerLevel level, BlockPos pos, Block block, long dueTick) {
    }

    /**
     * Technical blocks checked by the random pool, spread targeting, placement, suggestions and
     * the next, chance-set and blacklist-add commands.
     */
    private static final Set<String> BUILTIN_EXCLUSIONS = Set.of(
            "minecraft:air",
            "minecraft:cave_air",
            "minecraft:void_air",
            "minecraft:structure_void",
            "minecraft:structure_block",
            "minecraft:jigsaw",
            "minecraft:barrier",
            "minecraft:light",
            "minecraft:moving_piston");

    @Override
    public void onInitialize() {
        // Loaded first because the callbacks registered below dereference config as soon as they
        // run.
        config = InfectionConfig.load();

        PlayerBlockBreakEvents.AFTER.register(BlockInfectionMod::afterBlockBreak);
        // Runs once per server tick, driving both the tick counter and queued placements; it does
        // not check config.enabled, so spread already queued still completes after a disable.
        ServerTickEvents.END_SERVER_TICK.register(server -> processPendingSpread());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            INFECTED_BLOCKS.clear();
            PENDING_SPREAD.clear();
        });
        // Commands are registered whether or not infection is enabled, so an operator can always
        // turn it back on.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> registerCommands(dispatcher));

        LOGGER.info("Block Infection loaded for Minecraft 26.2");
    }

    /**
     * Called after a player breaks a block; anything not on a ServerLevel is ignored, as is every
     * break while disabled. An infection-placed block ends the handler early; otherwise a block is
     * chosen and spread is scheduled around the broken position.
     */
    private static void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState brokenState, BlockEntity blockEntity) {
        if (!config.enabled || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The record is removed whether or not it matches, so each infected cell suppresses at
        // most one break. If the infection placed stone at P and the player breaks that stone,
        // nothing spreads; if stone at P was replaced by dirt first, breaking the dirt spreads as
        // usual.
        Map<Long, Block> infected = INFECTED_BLOCKS.get(serverLevel);
        if (infected != null) {
            Block expected = infected.remove(pos.asLong());
            if (expected != null && expected == brokenState.getBlock()) {
                return;
            }
        }

        Block infectionBlock;
        // The override is consumed before it is looked up, so an unknown key still uses up the one
        // shot and falls back to the random lottery.
        if (nextBlockOverride != null) {
            infectionBlock = findBlock(nextBlockOverride);
            nextBlockOverride = null;
            if (infectionBlock == null) {
                infectionBlock = chooseRandomBlock();
            }
        } else {
            infectionBlock = chooseRandomBlock();
        }

        // Null when the random pool is empty, for example when every candidate is blacklisted or
        // weighted to zero.
        if (infectionBlock == null) {
            return;
        }

        // Only schedules placements; no block in the world changes during this call.
        spread(serverLevel, pos, infectionBlock);
        LOGGER.debug("{} broke {} at {}; infection selected {}", player.getName().getString(), BuiltInRegistries.BLOCK.getKey(brokenState.getBlock()), pos, BuiltInRegistries.BLOCK.getKey(infectionBlock));
    }

    /**
     * Weighted roulette over the whole block registry, rebuilt on every call so blacklist and
     * weight changes apply at once. Blocks that are excluded, blacklisted, refused by
     * isSafeInfectionBlock or weighted at or below zero never enter the pool.
     */
    private static Block chooseRandomBlock() {
        List<Block> candidates = new ArrayList<>();
        List<Double> weights = new ArrayList<>();
        double totalWeight = 0.0;

        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) {
                continue;
            }

            String key = id.toString();
            if (BUILTIN_EXCLUSIONS.contains(key) || config.blacklist.contains(key) || !isSafeInfectionBlock(block, key)) {
                continue;
            }

            // A custom value replaces the built-in weight outright rather than scaling it; a
            // custom 0 removes the block from the pool.
            double weight = config.customWeights.getOrDefault(key, (double) infectionWeight(key));
            if (weight <= 0.0) {
                continue;
            }

            candidates.add(block);
            weights.add(weight);
            totalWeight += weight;
        }

        if (candidates.isEmpty() || totalWeight <= 0.0) {
            return null;
        }

        // Picks a point in [0, total) and walks the cumulative weights. With weights 1, 3, 5
        // (total 9) and roll 3.5: 3.5 - 1 = 2.5, then 2.5 - 3 = -0.5 < 0, so the second block
        // wins.
        double roll = ThreadLocalRandom.current().nextDouble(totalWeight);
        for (int i = 0; i < candidates.size(); i++) {
            roll -= weights.get(i);
            if (roll < 0.0) {
                return candidates.get(i);
            }
        }
        // Reached only if floating-point rounding leaves roll at or above zero after the last
        // subtraction.
        return candidates.get(candidates.size() - 1);
    }

    /**
     * Relative lottery weights: against the default of 1, each listed ore or ore block and lava
     * are three times as likely as an ordinary block, and TNT and the redstone block five times.
     */
    private static int infectionWeight(String key) {
        return switch (key) {
            case "minecraft:diamond_block",
                    "minecraft:emerald_block",
                    "minecraft:gold_block",
                    "minecraft:iron_block",
                    "minecraft:netherite_block",
                    "minecraft:raw_gold_block",
                    "minecraft:raw_iron_block",
                    "minecraft:diamond_ore",
                    "minecraft:deepslate_diamond_ore",
                    "minecraft:emerald_ore",
                    "minecraft:deepslate_emerald_ore",
                    "minecraft:gold_ore",
                    "minecraft:deepslate_gold_ore",
                    "minecraft:nether_gold_ore",
                    "minecraft:iron_ore",
                    "minecraft:deepslate_iron_ore",
                    "minecraft:ancient_debris",
                    "minecraft:lapis_block",
                    "minecraft:lapis_ore",
                    "minecraft:deepslate_lapis_ore",
                    "minecraft:redstone_ore",
                    "minecraft:deepslate_redstone_ore" -> 3;
            case "minecraft:tnt",
                    "minecraft:redstone_block" -> 5;
            case "minecraft:lava" -> 3;
            default -> 1;
        };
    }

    /**
     * Decides by fluid content and by name whether a block may be placed by the infection; the
     * same test guards the random pool and the next and chance-set commands.
     */
    private static boolean isSafeInfectionBlock(Block block, String key) {
        // Only the minecraft namespace is stripped; other keys keep theirs, so suffix checks still
        // match them while bannedPaths is compared against the whole key.
        String path = key.startsWith("minecraft:") ? key.substring("minecraft:".length()) : key;
        // Water and lava are admitted before the fluid test, which would otherwise refuse them
        // because their default state holds fluid.
        if (path.equals("water") || path.equals("lava")) {
            return true;
        }

        // Any other block whose default state carries a fluid is refused.
        if (!block.defaultBlockState().getFluidState().isEmpty()) {
            return false;
        }

        // Suffix match on the path, so oak_door ends in _door and stone_brick_wall in _wall; both
        // are refused.
        String[] bannedSuffixes = {
                "_door", "_bed", "_banner", "_wall_banner", "_sign", "_wall_sign",
                "_hanging_sign", "_wall_hanging_sign", "_skull", "_wall_skull", "_head", "_wall_head",
                "_coral_fan", "_coral_wall_fan", "_candle", "_candle_cake", "_sapling",
                "_flower", "_tulip", "_orchid", "_bush", "_roots", "_fungus", "_mushroom", "_crop",
                "_torch", "_wall_torch", "_button", "_pressure_plate", "_rail", "_carpet",
                "_stem", "_vines", "_vines_plant", "_wall", "_fence", "_fence_gate", "_trapdoor",
                "_leaves", "_coral", "_coral_plant"
        };
        for (String suffix : bannedSuffixes) {
            if (path.endsWith(suffix)) {
                return false;
            }
        }

        // Exact names the suffixes cannot catch, such as rail, which has no leading underscore to
        // match _rail, and single-word plants like poppy.
        Set<String> bannedPaths = Set.of(
                "fire", "soul_fire", "nether_portal", "end_portal", "end_gateway",
                "rail", "powered_rail", "detector_rail", "activator_rail",
                "tall_grass", "short_grass", "fern", "large_fern", "dead_bush",
                "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "oxeye_daisy",
                "cornflower", "lily_of_the_valley", "wither_rose", "sunflower", "lilac",
                "rose_bush", "peony", "pink_petals", "wildflowers", "leaf_litter",
                "lily_pad", "seagrass", "tall_seagrass", "kelp", "kelp_plant", "sea_pickle",
                "cocoa", "sugar_cane", "bamboo", "bamboo_sapling", "cactus", "cactus_flower",
                "chorus_flower", "chorus_plant", "vine", "weeping_vines", "weeping_vines_plant",
                "twisting_vines", "twisting_vines_plant", "cave_vines", "cave_vines_plant",
                "glow_lichen", "pale_hanging_moss", "hanging_roots", "spore_blossom",
                "small_dripleaf", "big_dripleaf", "big_dripleaf_stem", "moss_carpet", "pale_moss_carpet",
                "sculk_vein", "tripwire", "tripwire_hook", "redstone_wire", "repeater", "comparator",
                "lever", "ladder", "snow", "powder_snow", "pointed_dripstone",
                "dragon_egg", "flower_pot", "lantern", "soul_lantern", "candle", "cake",
                "decorated_pot", "wheat", "carrots", "potatoes", "beetroots", "nether_wart",
                "melon_stem", "pumpkin_stem", "attached_melon_stem", "attached_pumpkin_stem",
                "sweet_berry_bush", "torchflower_crop", "pitcher_crop", "frogspawn", "turtle_egg",
                "sniffer_egg", "end_rod", "chain", "bell", "lightning_rod", "scaffolding",
                "cobweb");
        return !bannedPaths.contains(path);
    }

    /**
     * Scans a box around the origin, keeps cells inside a randomly ragged disc, and enqueues each
     * kept cell with a delay so the patch grows outward over several ticks. The origin itself is
     * skipped, since it was just broken.
     */
    private static void spread(ServerLevel level, BlockPos origin, Block infectionBlock) {
        int radius = config.radius;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        List<BlockPos> targets = new ArrayList<>();

        for (int x = -radius; x <= radius; x++) {
            // Vertical span is capped at two layers each way, so radius 5 scans 11 x 5 x 11 cells
            // and radius 1 scans 3 x 3 x 3.
            for (int y = -Math.min(2, radius); y <= Math.min(2, radius); y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    double horizontalDistance = Math.sqrt(x * x + z * z);
                    // The edge is re-rolled per cell in [radius - 0.75, radius + 0.76). With
                    // radius 5, the cell (3, 0, 4) at distance 5.0 is kept only when the roll
                    // makes the edge at least 5.
                    double irregularEdge = radius + random.nextDouble(-0.75, 0.76);
                    if (horizontalDistance > irregularEdge) continue;
                    // The top and bottom layers lose 30% of their cells, and beyond 0.7 x radius
                    // (3.5 for radius 5) a further 20% are dropped, thinning the rim.
                    if (Math.abs(y) == 2 && random.nextDouble() < 0.30) continue;
                    if (horizontalDistance > radius * 0.70 && random.nextDouble() < 0.20) continue;
                    BlockPos target = origin.offset(x, y, z);
                    // Cells outside the level's build height are never scheduled.
                    if (target.getY() < level.getMinY() || target.getY() >= level.getMaxY()) continue;
                    BlockState existing = level.getBlockState(target);
                    // Only existing non-air, non-excluded blocks are replaced, so the patch never
                    // fills open space.
                    if (existing.isAir()) continue;

                    Identifier existingId = BuiltInRegistries.BLOCK.getKey(existing.getBlock());
                    if (existingId != null && BUILTIN_EXCLUSIONS.contains(existingId.toString())) continue;

                    targets.add(target.immutable());
                }
            }
        }

        // Nearer cells are enqueued first, so within a tick they are placed before farther ones.
        targets.sort(Comparator.comparingDouble(p -> horizontalDistance(origin, p)));
        for (BlockPos target : targets) {
            // Delay is the floored horizontal distance, one block of reach per tick: (3, 1, 4) is
            // at distance 5.0 and comes due five ticks after now, while the neighbour (1, 0, 0)
            // comes due next tick.
            int delay = Math.max(0, (int) Math.floor(horizontalDistance(origin, target)));
            PENDING_SPREAD.add(new PendingSpread(level, target, infectionBlock, serverTick + delay));
        }
    }

    /**
     * Euclidean distance in the horizontal plane only; Y is ignored so all layers of a column
     * share one delay.
     */
    private static double horizontalDistance(BlockPos a, BlockPos b) {
        long dx = b.getX() - a.getX();
        long dz = b.getZ() - a.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Advances the tick counter, then makes one pass over the queue, placing each due entry and
     * sending entries that are not yet due to the back.
     */
    private static void processPendingSpread() {
        serverTick++;
        // The size is taken before the pass, so re-queued entries are not seen twice in one tick
        // and the loop ends even when nothing is due.
        int count = PENDING_SPREAD.size();
        for (int i = 0; i < count; i++) {
            PendingSpread pending = PENDING_SPREAD.poll();
            if (pending == null) break;
            if (pending.dueTick() > serverTick) {
                PENDING_SPREAD.add(pending);
                continue;
            }

            ServerLevel level = pending.level();
            BlockPos target = pending.pos();
            // The cell is checked again because it may have been broken or changed to an excluded
            // block since it was scheduled.
            BlockState existing = level.getBlockState(target);
            if (existing.isAir()) continue;

            Identifier existingId = BuiltInRegistries.BLOCK.getKey(existing.getBlock());
            if (existingId != null && BUILTIN_EXCLUSIONS.contains(existingId.toString())) continue;

            // UPDATE_ALL notifies neighbours and sends the change to clients.
            level.setBlock(target, pending.block().defaultBlockState(), Block.UPDATE_ALL);

            // Give spawners placed by the infection a random hostile mob type.
            if (pending.block() == Blocks.SPAWNER && level.getBlockEntity(target) instanceof SpawnerBlockEntity spawner) {
                EntityType<?> hostileType = chooseRandomHostileMob();
                if (hostileType != null) {
                    spawner.setEntityId(hostileType, level.getRandom());
                    spawner.setChanged();
                    level.sendBlockUpdated(target, level.getBlockState(target), level.getBlockState(target), Block.UPDATE_ALL);
                }
            }

            // Recorded after placement so afterBlockBreak can recognise it; a second infection of
            // the same cell overwrites the earlier record.
            INFECTED_BLOCKS.computeIfAbsent(level, ignored -> new HashMap<>()).put(target.asLong(), pending.block());
        }
    }

    /**
     * Uniform pick among monster-category entity types, rebuilt from the registry on each call.
     * Null only if no type qualifies, in which case the spawner keeps whatever type it had.
     */
    private static EntityType<?> chooseRandomHostileMob() {
        List<EntityType<?>> hostiles = new ArrayList<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type.getCategory() != MobCategory.MONSTER) {
                continue;
            }
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id == null) {
                continue;
            }
            String key = id.toString();
            // Boss mobs are never chosen.
            if (key.equals("minecraft:wither") || key.equals("minecraft:ender_dragon")) {
                continue;
            }
            hostiles.add(type);
        }

        if (hostiles.isEmpty()) {
            return null;
        }
        return hostiles.get(ThreadLocalRandom.current().nextInt(hostiles.size()));
    }

    /**
     * Builds the /infection tree. Each executor returns 1 on success and 0 after sending a failure
     * message.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand requires gamemaster-level permission.
        dispatcher.register(Commands.literal("infection")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("enable").executes(ctx -> {
                    config.enabled = true;
                    config.save();
                    success(ctx.getSource(), "Block Infection enabled.");
                    return 1;
                }))
                .then(Commands.literal("disable").executes(ctx -> {
                    config.enabled = false;
                    config.save();
                    success(ctx.getSource(), "Block Infection disabled.");
                    return 1;
                }))
                .then(Commands.literal("radius")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1, 10))
                                .executes(ctx -> {
                                    // Takes effect on the next break; placements already queued
                                    // keep their cells.
                                    config.radius = IntegerArgumentType.getInteger(ctx, "radius");
                                    config.save();
                                    success(ctx.getSource(), "Infection radius set to " + config.radius + ".");
                                    return 1;
                                })))
                .then(Commands.literal("current").executes(ctx -> {
                    success(ctx.getSource(), "Block Infection: " + (config.enabled ? "enabled" : "disabled")
                            + ", radius=" + config.radius
                            + ", custom blacklist=" + config.blacklist.size() + " block(s)"
                            + ", custom chances=" + config.customWeights.size()
                            + ", next=" + (nextBlockOverride == null ? "random" : nextBlockOverride) + ".");
                    return 1;
                }))
                .then(Commands.literal("next")
                        .then(Commands.literal("clear").executes(ctx -> {
                            // Only memory state changes here, so nothing is saved.
                            nextBlockOverride = null;
                            success(ctx.getSource(), "Next infection override cleared; next infection will be random.");
                            return 1;
                        }))
                        .then(Commands.argument("block", IdentifierArgument.id())
                                .suggests((ctx, builder) -> suggestBlocks(builder, false))
                                .executes(ctx -> setNextBlock(ctx.getSource(), IdentifierArgument.getId(ctx, "block").toString()))))
                .then(Commands.literal("chance")
                        .then(Commands.literal("list").executes(ctx -> chanceList(ctx.getSource())))
                        .then(Commands.literal("reset").executes(ctx -> {
                            // With no custom entries, every block falls back to its
                            // infectionWeight value.
                            config.customWeights.clear();
                            config.save();
                            success(ctx.getSource(), "All custom infection chances reset to built-in defaults.");
                            return 1;
                        }))
                        .then(Commands.argument("block", IdentifierArgument.id())
                                .suggests((ctx, builder) -> suggestBlocks(builder, false))
                                .then(Commands.literal("reset")
                                        .executes(ctx -> chanceReset(ctx.getSource(), IdentifierArgument.getId(ctx, "block").toString())))
                                .then(Commands.argument("multiplier", DoubleArgumentType.doubleArg(0.0, 1000.0))
                                        .executes(ctx -> chanceSet(ctx.getSource(), IdentifierArgument.getId(ctx, "block").toString(),
                                                DoubleArgumentType.getDouble(ctx, "multiplier"))))))
                .then(Commands.literal("reset").executes(ctx -> {
                    // Delegates entirely to config.reset(); nextBlockOverride and any queued
                    // spread are left as they are.
                    config.reset();
                    success(ctx.getSource(), "Block Infection settings reset (enabled, radius 5, custom blacklist cleared).");
                    return 1;
                }))
                .then(Commands.literal("blacklist")
                        .then(Commands.literal("add")
                                .then(Commands.argument("block", IdentifierArgument.id())
                                        .suggests((ctx, builder) -> suggestBlocks(builder, false))
                                        .executes(ctx -> blacklistAdd(ctx.getSource(), IdentifierArgument.getId(ctx, "block").toString()))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("block", IdentifierArgument.id())
                                        .suggests((ctx, builder) -> suggestBlocks(builder, true))
                                        .executes(ctx -> blacklistRemove(ctx.getSource(), IdentifierArgument.getId(ctx, "block").toString()))))
                        .then(Commands.literal("list").executes(ctx -> blacklistList(ctx.getSource())))
                        .then(Commands.literal("clear").executes(ctx -> {
                            // Only the config set is cleared; BUILTIN_EXCLUSIONS is a constant and
                            // stays in force.
                            config.blacklist.clear();
                            config.save();
                            success(ctx.getSource(), "Custom infection blacklist cleared. Built-in technical exclusions remain.");
                            return 1;
                        }))));
    }

    /**
     * Offers registry keys that start with the typed text, ignoring case. When onlyBlacklisted is
     * true it lists blacklisted keys only, otherwise only keys not blacklisted; built-in
     * exclusions never appear.
     */
    private static CompletableFuture<Suggestions> suggestBlocks(SuggestionsBuilder builder, boolean onlyBlacklisted) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) continue;
            String key = id.toString();
            if (BUILTIN_EXCLUSIONS.contains(key)) continue;
            if (onlyBlacklisted && !config.blacklist.contains(key)) continue;
            if (!onlyBlacklisted && config.blacklist.contains(key)) continue;
            if (!key.toLowerCase(Locale.ROOT).startsWith(remaining)) continue;
            builder.suggest(key);
        }
        return builder.buildFuture();
    }

    /**
     * Validates the key the same way the random pool does, except that the custom blacklist is not
     * consulted, so a blacklisted block can still be forced once.
     */
    private static int setNextBlock(CommandSourceStack source, String raw) {
        String key = normalizeId(raw);
        Block block = findBlock(key);
        if (block == null) {
            failure(source, "Unknown block: " + key);
            return 0;
        }
        if (BUILTIN_EXCLUSIONS.contains(key) || !isSafeInfectionBlock(block, key)) {
            failure(source, key + " is excluded because it cannot safely be used as an infection block.");
            return 0;
        }
        nextBlockOverride = key;
        success(source, "Next infection will be " + key + " (one use only).");
        return 1;
    }

    /**
     * Stores the multiplier as the block's absolute weight; the argument range allows 0 to 1000,
     * and 0 keeps the block out of random picks.
     */
    private static int chanceSet(CommandSourceStack source, String raw, double multiplier) {
        String key = normalizeId(raw);
        Block block = findBlock(key);
        if (block == null) {
            failure(source, "Unknown block: " + key);
            return 0;
        }
        if (BUILTIN_EXCLUSIONS.contains(key) || !isSafeInfectionBlock(block, key)) {
            failure(source, key + " is excluded from random infections.");
            return 0;
        }
        config.customWeights.put(key, multiplier);
        config.save();
        success(source, "Set " + key + " random infection weight to " + formatWeight(multiplier) + "x.");
        return 1;
    }

    /**
     * Removes only the custom entry; the reply reports the value infectionWeight gives that key,
     * or 1 when the key names no registered block.
     */
    private static int chanceReset(CommandSourceStack source, String raw) {
        String key = normalizeId(raw);
        if (config.customWeights.remove(key) == null) {
            failure(source, key + " does not have a custom infection chance.");
            return 0;
        }
        config.save();
        Block block = findBlock(key);
        int builtin = block == null ? 1 : infectionWeight(key);
        success(source, "Reset " + key + " to its built-in weight of " + builtin + "x.");
        return 1;
    }

    private static int chanceList(CommandSourceStack source) {
        if (config.customWeights.isEmpty()) {
            success(source, "No custom infection chances are set.");
        } else {
            List<String> entries = new ArrayList<>();
            config.customWeights.forEach((key, value) -> entries.add(key + "=" + formatWeight(value) + "x"));
            success(source, "Custom infection chances (" + entries.size() + "): " + String.join(", ", entries));
        }
        return 1;
    }

    /**
     * Whole numbers print without decimals (2.0 gives "2"); others are rounded to two places and
     * trailing zeros and a bare point are stripped, so 0.5 gives "0.5" and 0.001 gives "0.00",
     * then "0.", then "0".
     */
    private static String formatWeight(double value) {
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Refuses unknown blocks, built-in exclusions and duplicates; Set.add returning false marks
     * the duplicate case. Blocks refused by isSafeInfectionBlock can still be listed, though the
     * random pool skips them anyway.
     */
    private static int blacklistAdd(CommandSourceStack source, String raw) {
        String key = normalizeId(raw);
        Block block = findBlock(key);
        if (block == null) {
            failure(source, "Unknown block: " + key);
            return 0;
        }
        if (BUILTIN_EXCLUSIONS.contains(key)) {
            failure(source, key + " is already excluded by the mod.");
            return 0;
        }
        if (!config.blacklist.add(key)) {
            failure(source, key + " is already blacklisted.");
            return 0;
        }
        config.save();
        success(source, "Blacklisted " + key + " from random infections.");
        return 1;
    }

    private static int blacklistRemove(CommandSourceStack source, String raw) {
        String key = normalizeId(raw);
        // Set.remove returns false when the key was not listed, which becomes the failure reply.
        if (!config.blacklist.remove(key)) {
            failure(source, key + " is not in the custom blacklist.");
            return 0;
        }
        config.save();
        success(source, "Removed " + key + " from the infection blacklist.");
        return 1;
    }

    private static int blacklistList(CommandSourceStack source) {
        if (config.blacklist.isEmpty()) {
            success(source, "Custom infection blacklist is empty.");
        } else {
            success(source, "Custom blacklist (" + config.blacklist.size() + "): " + String.join(", ", config.blacklist));
        }
        return 1;
    }

    /**
     * Lowercases the id and adds the minecraft namespace when none is given: "Stone" becomes
     * "minecraft:stone" and "Mod:Thing" becomes "mod:thing".
     */
    private static String normalizeId(String raw) {
        return raw.contains(":") ? raw.toLowerCase(Locale.ROOT) : "minecraft:" + raw.toLowerCase(Locale.ROOT);
    }

    /**
     * Linear scan comparing each registry key's string form with an exact, case-sensitive match;
     * returns null when nothing matches.
     */
    private static Block findBlock(String key) {
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id != null && id.toString().equals(key)) {
                return block;
            }
        }
        return null;
    }

    /**
     * The false flag keeps the reply from being broadcast to other operators.
     */
    private static void success(CommandSourceStack source, String message) {
        source.sendSuccess(() -> Component.literal(message), false);
    }

    private static void failure(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
    }
}
