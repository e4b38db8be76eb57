// Stand-in for Minecraft's Block: a kind of block with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    public static final int UPDATE_ALL = 3;

    private final BlockState defaultState;

    public Block(boolean air, boolean holdsFluid) {
        defaultState = new BlockState(this, air, new FluidState(holdsFluid));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
