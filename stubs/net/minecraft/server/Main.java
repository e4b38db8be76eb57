// Stand-in for Minecraft's dedicated server start: starts the server and reads console lines
// from standard input until "stop" or the end of input.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

public final class Main {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        CommandSourceStack console = new CommandSourceStack(new PermissionSet(Set.of(Permissions.COMMANDS_GAMEMASTER)), System.out::println);
        CommandSourceStack player = new CommandSourceStack(new PermissionSet(Set.of()), System.out::println);
        System.out.println("Server started. Type a command, player <command>, break X Y Z, tick [N], block X Y Z, suggest <command> or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Typing stop ends the loop here, whereas in Minecraft stop is a command that the
        // dispatcher runs.
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] words = line.strip().split(" +");
            String rest = line.stripLeading().substring(words[0].length()).replaceFirst("^ +", "");
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "player" -> server.getDispatcher().execute(rest.replaceFirst("^/", ""), player);
                    case "break" -> System.out.println("Broke " + BuiltInRegistries.BLOCK.getKey(server.breakBlock(pos(words)).getBlock()));
                    case "tick" -> {
                        int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                        // Ticks run only when asked for here, whereas Minecraft's server ticks by
                        // itself twenty times a second.
                        for (int i = 0; i < ticks; i++) server.tick();
                        System.out.println("Ran " + ticks + " tick(s)");
                    }
                    case "block" -> {
                        BlockPos pos = pos(words);
                        String mob = server.overworld().getBlockEntity(pos) instanceof SpawnerBlockEntity spawner
                                ? " spawning " + BuiltInRegistries.ENTITY_TYPE.getKey(spawner.getEntityType()) : "";
                        System.out.println(BuiltInRegistries.BLOCK.getKey(server.overworld().getBlockState(pos).getBlock()) + mob);
                    }
                    case "suggest" -> System.out.println(String.join(" ",
                            server.getDispatcher().getCompletionSuggestions(rest.replaceFirst("^/", ""), console).join().getList()));
                    default -> server.getDispatcher().execute(line.strip().replaceFirst("^/", ""), console);
                }
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                System.out.println("Expected: " + words[0] + (words[0].equals("tick") ? " [N]" : " X Y Z"));
            }
        }
        server.stop();
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
