// Stand-in for Minecraft's Blocks: a short list that reaches every branch of the mod's rules
// (air and barrier are excluded, bubble_column holds water, oak_door and fire are unsafe).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air", true, false);
    public static final Block BARRIER = register("barrier", false, false);
    public static final Block STONE = register("stone", false, false);
    public static final Block DIRT = register("dirt", false, false);
    public static final Block DIAMOND_ORE = register("diamond_ore", false, false);
    public static final Block TNT = register("tnt", false, false);
    public static final Block WATER = register("water", false, true);
    public static final Block LAVA = register("lava", false, true);
    public static final Block BUBBLE_COLUMN = register("bubble_column", false, true);
    public static final Block OAK_DOOR = register("oak_door", false, false);
    public static final Block FIRE = register("fire", false, false);
    public static final Block SPAWNER = register("spawner", false, false);

    /** Loading this class fills BuiltInRegistries.BLOCK. */
    public static void bootstrap() {
    }

    private static Block register(String path, boolean air, boolean holdsFluid) {
        return BuiltInRegistries.BLOCK.register(path, new Block(air, holdsFluid));
    }
}
