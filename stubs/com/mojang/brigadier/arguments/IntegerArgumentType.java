// Stand-in for Brigadier's IntegerArgumentType: a whole number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType extends NumberArgumentType<Integer> {
    private IntegerArgumentType(int minimum, int maximum) {
        // Integer.valueOf also accepts a leading plus sign, which Brigadier refuses.
        super("Integer", minimum, maximum, Integer::valueOf);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
