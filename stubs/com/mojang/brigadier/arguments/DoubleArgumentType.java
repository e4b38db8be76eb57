// Stand-in for Brigadier's DoubleArgumentType: a decimal number within its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class DoubleArgumentType extends NumberArgumentType<Double> {
    private DoubleArgumentType(double minimum, double maximum) {
        // Double.valueOf also accepts forms such as 1e3, which Brigadier refuses.
        super("Double", minimum, maximum, Double::valueOf);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
