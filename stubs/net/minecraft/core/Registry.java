// Stand-in for Minecraft's registries: entries in the order they were registered, each with its key.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<T, Identifier> keys = new LinkedHashMap<>();

    public <V extends T> V register(String path, V value) {
        keys.put(value, new Identifier("minecraft", path));
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    @Override
    public Iterator<T> iterator() {
        return keys.keySet().iterator();
    }
}
