// Stand-in for Minecraft's FluidState: whether a block state holds a fluid.
package net.minecraft.world.level.material;

public record FluidState(boolean holdsFluid) {
    public boolean isEmpty() {
        return !holdsFluid;
    }
}
