// Stand-in for Minecraft's ServerLevel: a flat world from y -64 to 319, stone up to y 63 and air
// above, that remembers every block set in it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Random random = new Random();

    public BlockState getBlockState(BlockPos pos) {
        return changed.getOrDefault(pos, (pos.getY() <= 63 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        changed.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() == Blocks.SPAWNER) {
            blockEntities.put(pos, new SpawnerBlockEntity());
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public Random getRandom() {
        return random;
    }

    /** Sends a changed block to the players' clients; the stand-in has none. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
