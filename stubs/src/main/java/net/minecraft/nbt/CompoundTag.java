// Stand-in for Minecraft's CompoundTag: named ints, strings and tags, with a default for what is missing.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public int getId() {
        return TAG_COMPOUND;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        // Only a stored int counts here; Minecraft's getInt also reads other numeric tags, and
        // both give 0 for a missing key.
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag value && (value.isEmpty() || value.get(0).getId() == type)
            ? value : new ListTag();
    }
}
