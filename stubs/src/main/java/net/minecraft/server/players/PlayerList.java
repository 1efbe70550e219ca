// Stand-in for Minecraft's PlayerList: the online players and the ban list.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final UserBanList bans = new UserBanList();

    /** The profile an offline-mode server gives this name. */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public List<ServerPlayer> getPlayers() {
        // A copy here; Minecraft's getPlayers returns its own live list.
        return new ArrayList<>(players.values());
    }

    public void add(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }

    public UserBanList getBans() {
        return bans;
    }
}
