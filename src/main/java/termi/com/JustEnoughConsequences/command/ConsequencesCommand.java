/*
 * Registers the operator-only /consequences command and turns each subcommand into reads or writes
 * on the world's shared ConsequencesData. Each executor resolves the targets argument to game
 * profiles, loads the saved data once, then loops over the profiles. For each profile it changes
 * the stored heart count and, if that player is online, pushes the new count to their max health
 * through PlayerEventListener.applyMaxHealth. Ban-list edits go through the server's player list,
 * while the wiped mark lives only in ConsequencesData, so reset and unban treat the two
 * differently. Executors return how many targets they acted on, which becomes the command's result
 * value.
 */
package termi.com.JustEnoughConsequences.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import termi.com.JustEnoughConsequences.JustEnoughConsequences;
import termi.com.JustEnoughConsequences.data.ConsequencesData;
import termi.com.JustEnoughConsequences.event.PlayerEventListener;

/**
 * The annotation subscribes the static onRegisterCommands method, so the command tree is built
 * whenever RegisterCommandsEvent fires.
 */
@EventBusSubscriber(modid = JustEnoughConsequences.MOD_ID)
public final class ConsequencesCommand {

    private ConsequencesCommand() {}

    // ── Command registration ──────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Registers the command tree. Called from onRegisterCommands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is checked once at the root literal, so every subcommand inherits it.
        // The amount bounds are enforced before any executor runs: add and remove need at least 1,
        // set allows 0, and penalty needs at least 1. Penalty with no argument falls through to
        // the check executor instead.
        dispatcher.register(
            Commands.literal("consequences")
                .requires(src -> src.hasPermission(2))

                // /consequences reset <targets>
                .then(Commands.literal("reset")
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeReset)))

                // /consequences check <targets>
                .then(Commands.literal("check")
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeCheck)))

                // /consequences add heart <amount> <targets>
                .then(Commands.literal("add")
                    .then(Commands.literal("heart")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeAdd)))))

                // /consequences remove heart <amount> <targets>
                .then(Commands.literal("remove")
                    .then(Commands.literal("heart")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeRemove)))))

                // /consequences set heart <amount> <targets>
                .then(Commands.literal("set")
                    .then(Commands.literal("heart")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeSet)))))

                // /consequences unban <targets>
                .then(Commands.literal("unban")
                    .then(Commands.argument("targets", GameProfileArgument.gameProfile())
                    .executes(ConsequencesCommand::executeUnban)))

                // /consequences wiped
                .then(Commands.literal("wiped")
                    .executes(ConsequencesCommand::executeWiped))

                // /consequences penalty [amount]
                .then(Commands.literal("penalty")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                    .executes(ConsequencesCommand::executeDeathPenalty))
                    .executes(ConsequencesCommand::executeDeathPenaltyCheck))
        );
    }

    // ── Command executors ─────────────────────────────────────────────────────

    private static int executeReset(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // A game-profile argument can name players who are not online, so each executor looks up
        // the online player separately before touching live health.
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        MinecraftServer server = ctx.getSource().getServer();
        ConsequencesData data = ConsequencesData.get(server);

        for (GameProfile profile : targets) {
            UUID uuid = profile.getId();
            // Resetting also clears the wiped mark and stored name. The ban entry of a wiped player
            // is then lifted, so a reset fully restores them; other bans stay.
            boolean wasWiped = data.isWiped(uuid);
            // wasWiped must be read before resetHearts, because the reset clears the wiped mark
            // and isWiped would then always be false.
            data.resetHearts(uuid);

            // Unban them in case they were wiped
            if (wasWiped) server.getPlayerList().getBans().remove(profile);

            // Apply max health immediately if online
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            // For an offline player only the stored count changes here.
            if (online != null) PlayerEventListener.applyMaxHealth(online, ConsequencesData.DEFAULT_HEARTS);

            String name = profile.getName();
            // Passing true also broadcasts the message to other operators, unlike the read-only
            // check and list results.
            ctx.getSource().sendSuccess(
                () -> Component.literal(name + "'s hearts have been reset to "
                    + ConsequencesData.DEFAULT_HEARTS + "."),
                true);
        }
        // Returns the number of resolved profiles, e.g. resetting two names returns 2 even if one
        // had no stored entry.
        return targets.size();
    }

    private static int executeCheck(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        ConsequencesData data = ConsequencesData.get(ctx.getSource().getServer());

        for (GameProfile profile : targets) {
            // getHearts falls back to DEFAULT_HEARTS for an untracked UUID, so a player never seen
            // by the mod shows 10.
            int hearts = data.getHearts(profile.getId());
            String name = profile.getName();
            ctx.getSource().sendSuccess(
                () -> Component.literal(name + " has " + hearts + " heart(s) remaining."),
                false);
        }
        return targets.size();
    }

    /**
     * Adds to each target's current count, which starts at DEFAULT_HEARTS if the player has no
     * entry, e.g. an untracked player plus 3 ends at 13.
     */
    private static int executeAdd(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        MinecraftServer server = ctx.getSource().getServer();
        ConsequencesData data = ConsequencesData.get(server);

        for (GameProfile profile : targets) {
            UUID uuid = profile.getId();
            data.addHearts(uuid, amount);
            // The count is read back rather than computed here, because setHearts clamps at zero;
            // a sum past Integer.MAX_VALUE wraps negative and is stored as 0.
            int updated = data.getHearts(uuid);
            String name = profile.getName();

            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) PlayerEventListener.applyMaxHealth(online, updated);

            ctx.getSource().sendSuccess(
                () -> Component.literal("Added " + amount + " heart(s) to " + name
                    + ". They now have " + updated + " heart(s)."),
                true);
        }
        return targets.size();
    }

    /**
     * Subtracts from each target's count without going below zero, e.g. 3 hearts minus 5 stores
     * and reports 0.
     */
    private static int executeRemove(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        MinecraftServer server = ctx.getSource().getServer();
        ConsequencesData data = ConsequencesData.get(server);

        for (GameProfile profile : targets) {
            UUID uuid = profile.getId();
            data.removeHearts(uuid, amount);
            int updated = data.getHearts(uuid);
            String name = profile.getName();

            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            // The clamped stored value is what reaches applyMaxHealth, so it can be 0.
            if (online != null) PlayerEventListener.applyMaxHealth(online, updated);

            ctx.getSource().sendSuccess(
                () -> Component.literal("Removed " + amount + " heart(s) from " + name
                    + ". They now have " + updated + " heart(s)."),
                true);
        }
        return targets.size();
    }

    /**
     * Unlike reset, set neither clears the wiped mark nor touches the ban list.
     */
    private static int executeSet(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        MinecraftServer server = ctx.getSource().getServer();
        ConsequencesData data = ConsequencesData.get(server);

        for (GameProfile profile : targets) {
            UUID uuid = profile.getId();
            // The argument bound already keeps amount at 0 or more, so the stored value equals
            // amount and needs no read-back before applyMaxHealth.
            data.setHearts(uuid, amount);
            String name = profile.getName();

            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) PlayerEventListener.applyMaxHealth(online, amount);

            ctx.getSource().sendSuccess(
                () -> Component.literal("Set " + name + "'s hearts to " + amount + "."),
                true);
        }
        return targets.size();
    }

    /**
     * Unbans only players that ConsequencesData marks as wiped; any other ban is left in place.
     */
    private static int executeUnban(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        Collection<GameProfile> targets = GameProfileArgument.getGameProfiles(ctx, "targets");
        MinecraftServer server = ctx.getSource().getServer();
        ConsequencesData data = ConsequencesData.get(server);

        int count = 0;
        for (GameProfile profile : targets) {
            UUID uuid = profile.getId();
            // A target that is not wiped gets a failure message and is not counted, even if the
            // server has banned it by other means.
            if (!data.isWiped(uuid)) {
                String name = profile.getName();
                ctx.getSource().sendFailure(Component.literal(name + " is not wiped."));
                continue;
            }
            // Remove from the Minecraft ban list; the wiped mark stays in ConsequencesData.
            server.getPlayerList().getBans().remove(profile);
            String name = profile.getName();
            ctx.getSource().sendSuccess(
                () -> Component.literal("Unbanned " + name
                    + ". Their hearts will be restored on next login."),
                true);
            count++;
        }
        // Returns the number actually unbanned, e.g. three targets with one not wiped returns 2.
        return count;
    }

    /**
     * The argument floor of 1 matches setDeathPenalty's own clamp, so the amount echoed back is
     * the value that was stored.
     */
    private static int executeDeathPenalty(CommandContext<CommandSourceStack> ctx) {
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        ConsequencesData data = ConsequencesData.get(ctx.getSource().getServer());
        data.setDeathPenalty(amount);
        ctx.getSource().sendSuccess(
            () -> Component.literal("Death penalty set to " + amount + " heart(s) per death."),
            true);
        return 1;
    }

    private static int executeDeathPenaltyCheck(CommandContext<CommandSourceStack> ctx) {
        ConsequencesData data = ConsequencesData.get(ctx.getSource().getServer());
        int current = data.getDeathPenalty();
        ctx.getSource().sendSuccess(
            () -> Component.literal("Current death penalty: " + current + " heart(s) per death."),
            false);
        return 1;
    }

    private static int executeWiped(CommandContext<CommandSourceStack> ctx) {
        ConsequencesData data = ConsequencesData.get(ctx.getSource().getServer());
        // The returned map is a read-only view of the live name map, consumed immediately here.
        Map<UUID, String> wiped = data.getWipedPlayers();

        if (wiped.isEmpty()) {
            ctx.getSource().sendSuccess(
                () -> Component.literal("No players have been wiped."),
                false);
            // Returns 0 when nobody is wiped, so the result always equals the number of listed
            // players.
            return 0;
        }

        // Builds one multi-line message: a header with the count, then an indented line per player
        // with the name and the UUID in brackets; the order follows HashMap iteration, not the
        // order of wiping.
        StringBuilder sb = new StringBuilder("Wiped players (" + wiped.size() + "):");
        wiped.forEach((uuid, name) -> sb.append("\n  - ").append(name).append(" [").append(uuid).append("]"));
        ctx.getSource().sendSuccess(
            () -> Component.literal(sb.toString()),
            false);
        return wiped.size();
    }
}
