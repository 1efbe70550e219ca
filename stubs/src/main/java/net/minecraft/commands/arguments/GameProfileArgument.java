// Stand-in for Minecraft's GameProfileArgument: a player's name, online or not, or @a for every online player.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class GameProfileArgument implements ArgumentType<String> {

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    @Override
    public String parse(String word) {
        return word;
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        // Any name yields its offline-mode profile here, even one never seen; Minecraft looks
        // names up and refuses unknown players.
        if (!target.equals("@a")) return List.of(PlayerList.profile(target));
        List<GameProfile> online = context.getSource().getServer().getPlayerList().getPlayers().stream()
            .map(ServerPlayer::getGameProfile).toList();
        if (online.isEmpty()) throw new CommandSyntaxException("No player was found");
        return online;
    }
}
