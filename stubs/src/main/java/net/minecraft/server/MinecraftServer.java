// Stand-in for the Minecraft dedicated server and NeoForge's loader: loads one mod, then reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class MinecraftServer {

    private final IEventBus gameBus = BusBuilder.builder().build();
    private final PlayerList playerList = new PlayerList();
    private final PrintStream out;
    private final GameRules gameRules;
    private final ServerLevel overworld;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private int tickCount;

    /** Loads the mod in a jar or classes folder, then makes the world in the given folder. */
    public MinecraftServer(Path mod, Path world, PrintStream out) throws Exception {
        this.out = out;
        Path root = Files.isDirectory(mod) ? mod : FileSystems.newFileSystem(mod).getPath("/");
        Matcher toml = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
            .matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
        if (!toml.find()) throw new IllegalStateException("No modId in META-INF/neoforge.mods.toml");
        String modId = toml.group(1);
        ClassLoader loader = new URLClassLoader(new URL[] {mod.toUri().toURL()}, getClass().getClassLoader());
        List<String> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.map(file -> root.relativize(file).toString())
                .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class")).toList();
        }
        for (String file : classes) {
            Class<?> type = Class.forName(file.replace(".class", "").replace('/', '.'), false, loader);
            Mod entry = type.getAnnotation(Mod.class);
            if (entry != null && entry.value().equals(modId)) {
                // The mod's bus is built and then dropped here, so events posted on it never
                // happen; NeoForge keeps that bus and posts loading events to it.
                type.getConstructor(IEventBus.class).newInstance(BusBuilder.builder().build());
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Any subscriber with this modid goes on the game bus, whatever sides it lists;
            // NeoForge honours those.
            if (subscriber != null && subscriber.modid().equals(modId)) gameBus.register(type);
        }
        gameRules = new GameRules();
        overworld = new ServerLevel(world);
        gameBus.post(new RegisterCommandsEvent(dispatcher));
        print("Loaded " + modId);
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args[0]), Path.of(args[1]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (server.handle(line == null ? "stop" : line));
    }

    /** Runs one console line; returns false once the server has stopped. */
    public boolean handle(String line) {
        String[] words = line.trim().split(" +");
        String name = words.length > 1 ? words[1] : "";
        GameProfile profile = PlayerList.profile(name);
        ServerPlayer player = playerList.getPlayer(profile.getId());
        switch (words[0]) {
            case "join" -> {
                // Bans are not checked on join here, so a banned player only leaves if a login
                // handler disconnects them; Minecraft refuses banned players before login.
                if (player == null) {
                    player = new ServerPlayer(this, profile);
                    playerList.add(player);
                    gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
                }
                printHealth(profile);
            }
            case "leave" -> {
                if (player != null) leave(player);
            }
            case "hurt" -> {
                // Only a living player is hurt.
                if (player != null && player.getHealth() > 0) {
                    float damage = gameBus.post(new LivingDamageEvent.Pre(player, Float.parseFloat(words[2]))).getNewDamage();
                    player.setHealth(Math.max(0, player.getHealth() - damage));
                    if (player.getHealth() <= 0) gameBus.post(new LivingDeathEvent(player));
                }
                printHealth(profile);
            }
            case "respawn" -> {
                if (player != null && player.getHealth() <= 0) {
                    // The same player object is revived at its max health; Minecraft makes a new
                    // player entity on respawn.
                    player.setHealth(player.getMaxHealth());
                    gameBus.post(new PlayerEvent.PlayerRespawnEvent(player));
                }
                printHealth(profile);
            }
            case "tick" -> tickCount += Integer.parseInt(name);
            // Any word but true sets false here; Minecraft parses each rule's own value type and
            // rejects bad input.
            case "gamerule" -> print(gameRules.set(name, Boolean.parseBoolean(words[2]))
                ? "Gamerule " + name + " is now set to: " + words[2] : "Unknown game rule " + name);
            case "stop" -> {
                overworld.getDataStorage().save();
                print("Stopped");
                return false;
            }
            default -> {
                try {
                    dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, new CommandSourceStack(this, 4));
                } catch (CommandSyntaxException e) {
                    print(e.getMessage());
                }
            }
        }
        return true;
    }

    /** Looks the player up again, since the event may have dropped them. */
    private void printHealth(GameProfile profile) {
        String name = profile.getName();
        ServerPlayer player = playerList.getPlayer(profile.getId());
        print(player == null ? name + " is not online" : name + " health " + player.getHealth() + "/" + player.getMaxHealth());
    }

    /** The player logs out, or is dropped. */
    public void leave(ServerPlayer player) {
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
    }

    public void print(String message) {
        out.println(message);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }
}
