/*
 * Per-world saved data holding heart counts, wiped players with their names, and the hearts lost
 * per death. One instance lives in the overworld's data storage and is shared by every caller of
 * get. Each mutator calls setDirty so the game later writes it out through save, and fromTag
 * rebuilds it from that tag on load.
 */
package termi.com.JustEnoughConsequences.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level saved data stored in "just_enough_consequences".
 * Tracks:
 *   - per-player remaining heart counts
 *   - wiped state (survives ban-list removal)
 *   - configurable death penalty (default 1 heart)
 */
public final class ConsequencesData extends SavedData {

    public static final String DATA_KEY = "just_enough_consequences";
    public static final int DEFAULT_HEARTS = 10;
    public static final int DEFAULT_DEATH_PENALTY = 1;

    /**
     * setDeathPenalty keeps this at 1 or more, but fromTag loads whatever integer was stored.
     */
    private int deathPenalty = DEFAULT_DEATH_PENALTY;

    /** uuid → remaining hearts */
    private final Map<UUID, Integer> playerHearts = new HashMap<>();

    /** UUIDs of players who were wiped (survives ban-list removal) */
    private final Set<UUID> wipedUuids = new HashSet<>();

    /** uuid → last-known name for wiped players (for display) */
    private final Map<UUID, String> wipedNames = new HashMap<>();

    /**
     * Builds empty instances for new worlds and loaded ones through fromTag; null passes no
     * data-fix type, so the stored tag is read as-is.
     */
    private static final SavedData.Factory<ConsequencesData> FACTORY =
        new SavedData.Factory<>(ConsequencesData::new, (tag, provider) -> fromTag(tag), null);

    // ── Static helpers ────────────────────────────────────────────────────────

    public static ConsequencesData get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance, loads it from disk, or creates an empty
        // one, so all commands act on the same object.
        return server.overworld().getDataStorage()
            .computeIfAbsent(FACTORY, DATA_KEY);
    }

    // ── Heart accessors ───────────────────────────────────────────────────────

    public int getHearts(UUID uuid) {
        // An absent UUID reads as DEFAULT_HEARTS without being stored, so checking a player adds
        // no entry.
        return playerHearts.getOrDefault(uuid, DEFAULT_HEARTS);
    }

    public void setHearts(UUID uuid, int hearts) {
        // Negative input is stored as 0, e.g. -4 becomes 0.
        playerHearts.put(uuid, Math.max(0, hearts));
        setDirty();
    }

    public void addHearts(UUID uuid, int amount) {
        // A sum that overflows int wraps negative and setHearts stores it as 0.
        setHearts(uuid, getHearts(uuid) + amount);
    }

    public void removeHearts(UUID uuid, int amount) {
        setHearts(uuid, Math.max(0, getHearts(uuid) - amount));
    }

    public void resetHearts(UUID uuid) {
        // Stores the default explicitly and drops the player from both wiped structures, so they
        // no longer appear in the wiped list.
        playerHearts.put(uuid, DEFAULT_HEARTS);
        wipedUuids.remove(uuid);
        wipedNames.remove(uuid);
        setDirty();
    }

    // ── Wipe state ────────────────────────────────────────────────────────────

    /** Mark a player as wiped and remember their name. */
    public void markWiped(UUID uuid, String name) {
        wipedUuids.add(uuid);
        // The set and the name map are updated together here and in resetHearts, since save writes
        // the wiped list from the name map alone.
        wipedNames.put(uuid, name);
        setDirty();
    }

    public boolean isWiped(UUID uuid) {
        return wipedUuids.contains(uuid);
    }

    // ── Death penalty ─────────────────────────────────────────────────────────

    public int getDeathPenalty() {
        return deathPenalty;
    }

    public void setDeathPenalty(int amount) {
        // Values below 1 become 1, e.g. 0 or -2 are stored as 1.
        deathPenalty = Math.max(1, amount);
        setDirty();
    }

    // ── Wiped-list accessor (for /consequences wiped) ────────────────────────

    /** Returns an unmodifiable view of uuid → last-known name */
    public Map<UUID, String> getWipedPlayers() {
        // The view is built on wipedNames, so it shows later changes and lists only players with a
        // stored name.
        return Collections.unmodifiableMap(wipedNames);
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    private static ConsequencesData fromTag(CompoundTag tag) {
        ConsequencesData data = new ConsequencesData();
        // A missing key keeps DEFAULT_DEATH_PENALTY.
        if (tag.contains("deathPenalty")) data.deathPenalty = tag.getInt("deathPenalty");

        // Hearts map
        CompoundTag heartsTag = tag.getCompound("hearts");
        // getCompound gives an empty tag when "hearts" is absent, so a fresh save loads no
        // entries; a key that is not a valid UUID string makes UUID.fromString throw.
        for (String key : heartsTag.getAllKeys()) {
            data.playerHearts.put(UUID.fromString(key), heartsTag.getInt(key));
        }

        // Wiped players
        ListTag wipedTag = tag.getList("wiped", Tag.TAG_COMPOUND);
        // Each list entry restores both wiped structures at once, keeping them in step after a
        // load.
        for (Tag t : wipedTag) {
            CompoundTag entry = (CompoundTag) t;
            UUID uuid = UUID.fromString(entry.getString("uuid"));
            data.wipedUuids.add(uuid);
            data.wipedNames.put(uuid, entry.getString("name"));
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("deathPenalty", deathPenalty);

        CompoundTag heartsTag = new CompoundTag();
        // UUIDs are written as strings because tag keys are strings; fromTag parses them back.
        playerHearts.forEach((uuid, hearts) -> heartsTag.putInt(uuid.toString(), hearts));
        tag.put("hearts", heartsTag);

        ListTag wipedTag = new ListTag();
        // The wiped list is written from wipedNames, so a UUID present only in wipedUuids would
        // not be saved.
        wipedNames.forEach((uuid, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("uuid", uuid.toString());
            entry.putString("name", name);
            wipedTag.add(entry);
        });
        tag.put("wiped", wipedTag);

        return tag;
    }
}
