// Stand-in for Minecraft's BuiltInRegistries: a short list of blocks (see Blocks) and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        Blocks.bootstrap();
        // Registers only five monsters and a pig; Minecraft's registry holds every entity type.
        for (String monster : new String[] {"zombie", "skeleton", "creeper", "wither", "ender_dragon"}) {
            ENTITY_TYPE.register(monster, new EntityType<>(MobCategory.MONSTER));
        }
        ENTITY_TYPE.register("pig", new EntityType<>(MobCategory.CREATURE));
    }
}
