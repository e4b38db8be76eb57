// Stand-in for Minecraft's dedicated server: loads the mods as Fabric Loader does, holds the flat
// overworld, the command dispatcher and one player, and fires the events that the mods listen to.
// One per JVM, since the events are static.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Player player = new Player("Player");

    public MinecraftServer() throws IOException, ReflectiveOperationException {
        // Each fabric.mod.json on the classpath names the classes to create and initialize.
        for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** The player breaks the block at pos: it turns to air, then the mods hear of it. */
    public BlockState breakBlock(BlockPos pos) {
        BlockState state = overworld.getBlockState(pos);
        BlockEntity blockEntity = overworld.getBlockEntity(pos);
        if (!state.isAir()) {
            overworld.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(overworld, player, pos, state, blockEntity);
        }
        return state;
    }

    public void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
