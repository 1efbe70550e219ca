// Stand-in for Minecraft's GameRules: boolean rules registered by name, each server holding its own values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {

    private static final Map<String, Type<?>> REGISTERED = new LinkedHashMap<>();

    private final Map<String, Boolean> values = new HashMap<>();

    /** Made after the mods are constructed, so every registered rule starts at its default. */
    public GameRules() {
        REGISTERED.forEach((name, type) -> values.put(name, type.defaultValue()));
    }

    public static <T> Key<T> register(String name, Category category, Type<T> type) {
        REGISTERED.put(name, type);
        return new Key<>(name, category);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return values.get(key.name());
    }

    /** Returns false for a rule that was never registered. */
    public boolean set(String name, boolean value) {
        return values.replace(name, value) != null;
    }

    public enum Category { PLAYER }

    public record Key<T>(String name, Category category) {}

    public record Type<T>(boolean defaultValue) {}

    public static final class BooleanValue {

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(defaultValue);
        }
    }
}
