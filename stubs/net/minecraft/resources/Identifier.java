// Stand-in for Minecraft's Identifier: "namespace:path", in the minecraft namespace when none is
// typed, kept as typed.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
