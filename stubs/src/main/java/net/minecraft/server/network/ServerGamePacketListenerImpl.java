// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, which can be dropped.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

    private final MinecraftServer server;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void disconnect(Component reason) {
        // Minecraft sends the reason to the player; here it goes to server.print.
        server.print(player.getName().getString() + " was disconnected: " + reason.getString());
        server.leave(player);
    }
}
