// Stand-in for Minecraft's SpawnerBlockEntity: the mob that a spawner spawns.
package net.minecraft.world.level.block.entity;

import java.util.Random;

import net.minecraft.world.entity.EntityType;

public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public void setEntityId(EntityType<?> type, Random random) {
        entityType = type;
    }

    public EntityType<?> getEntityType() {
        return entityType;
    }
}
