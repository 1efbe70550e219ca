// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, kept in the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Unlike the game, an unreadable file throws here instead of yielding a fresh instance, and null
 * is passed where registries go.
 */
public class DimensionDataStorage {

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = folder.resolve(key + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                return factory.deserializer().apply((CompoundTag) in.readObject(), null);
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Can't read " + file, e);
            }
        });
    }

    /** Writes each dirty instance's tag to its file, in Java's object serialization. */
    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                // The dirty flag is never cleared after writing, unlike the game, so later saves
                // rewrite it.
                if (!entry.getValue().isDirty()) continue;
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(folder.resolve(entry.getKey() + ".dat")))) {
                    out.writeObject(entry.getValue().save(new CompoundTag(), null));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
