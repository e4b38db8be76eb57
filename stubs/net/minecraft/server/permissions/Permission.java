// Stand-in for Minecraft's Permission: a named right to do something.
package net.minecraft.server.permissions;

public record Permission(String id) {
}
