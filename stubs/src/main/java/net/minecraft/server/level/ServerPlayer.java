// Stand-in for Minecraft's ServerPlayer: a joined player, its profile, connection and messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final MinecraftServer server;
    private final GameProfile profile;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile.getId());
        this.server = server;
        this.profile = profile;
        connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.getName());
    }

    /**
     * The message is printed to the console with a [to name] prefix, where Minecraft sends it to
     * the player's client.
     */
    public void sendSystemMessage(Component message) {
        server.print("[to " + profile.getName() + "] " + message.getString());
    }
}
