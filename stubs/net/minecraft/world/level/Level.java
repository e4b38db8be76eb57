// Stand-in for Minecraft's Level: any world; the server's is a ServerLevel.
package net.minecraft.world.level;

public abstract class Level {
}
