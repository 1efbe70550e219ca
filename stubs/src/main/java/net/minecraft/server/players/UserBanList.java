// Stand-in for Minecraft's UserBanList: banned profiles, kept while the server runs.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class UserBanList {

    private final Map<UUID, UserBanListEntry> entries = new HashMap<>();

    public void add(UserBanListEntry entry) {
        entries.put(entry.user().getId(), entry);
    }

    /**
     * Expiry is ignored here; Minecraft drops expired bans before checking.
     */
    public boolean isBanned(GameProfile profile) {
        return entries.containsKey(profile.getId());
    }

    public void remove(GameProfile profile) {
        entries.remove(profile.getId());
    }
}
