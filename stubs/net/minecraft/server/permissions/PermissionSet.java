// Stand-in for Minecraft's PermissionSet: the permissions that a command source holds.
package net.minecraft.server.permissions;

import java.util.Set;

public record PermissionSet(Set<Permission> granted) {
    public boolean hasPermission(Permission permission) {
        return granted.contains(permission);
    }
}
