// Stand-in for Minecraft's Commands: makes the literal and argument nodes of a command.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

public final class Commands {
    public enum CommandSelection { DEDICATED }

    public static CommandNode<CommandSourceStack> literal(String name) {
        return new CommandNode<>(name, null);
    }

    public static CommandNode<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return new CommandNode<>(name, type);
    }
}
