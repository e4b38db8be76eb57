// Stand-in for Minecraft's BlockState: a block as it stands in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block block, boolean air, FluidState fluidState) {
    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public FluidState getFluidState() {
        return fluidState;
    }
}
