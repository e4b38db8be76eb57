// Stand-in for Minecraft's EntityType: a kind of mob and its category.
package net.minecraft.world.entity;

public class EntityType<T> {
    private final MobCategory category;

    public EntityType(MobCategory category) {
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }
}
