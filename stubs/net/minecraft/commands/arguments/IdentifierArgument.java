// Stand-in for Minecraft's IdentifierArgument: a command argument read as an Identifier.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;

public final class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() {
        return new IdentifierArgument();
    }

    public static Identifier getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    /**
     * Any word is accepted, whereas Minecraft's version throws a CommandSyntaxException for
     * characters that an identifier may not hold.
     */
    @Override
    public Identifier parse(String word) {
        return Identifier.parse(word);
    }
}
