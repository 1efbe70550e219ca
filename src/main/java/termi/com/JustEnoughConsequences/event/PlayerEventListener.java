/*
 * Runs a heart-based lives system. Each death subtracts a penalty from the player's stored heart
 * count, and reaching zero marks them wiped and bans them. Respawn and login turn the stored count
 * into the max-health attribute and disconnect wiped players. A wiped player whose ban has since
 * been lifted gets reset hearts and brief damage immunity, tracked in a shared map that login
 * writes, damage reads and prunes, and logout clears.
 */
package termi.com.JustEnoughConsequences.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import termi.com.JustEnoughConsequences.JustEnoughConsequences;
import termi.com.JustEnoughConsequences.ModGameRules;
import termi.com.JustEnoughConsequences.data.ConsequencesData;

@EventBusSubscriber(modid = JustEnoughConsequences.MOD_ID)
public final class PlayerEventListener {

    private PlayerEventListener() {}

    /**
     * Length of post-restore immunity in server ticks, five seconds at the standard 20 ticks per
     * second.
     */
    private static final int PROTECTION_TICKS = 100;
    /**
     * Maps player UUID to the server tick at which immunity ends; it lives only in memory, so a
     * restart drops it.
     */
    private static final Map<UUID, Long> spawnProtection = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // The game rule gates only the penalty, so respawn and login still apply stored hearts
        // while it is off.
        if (!server.getGameRules().getBoolean(ModGameRules.DO_CONSEQUENCES)) return;

        ConsequencesData data = ConsequencesData.get(server);
        UUID uuid = player.getUUID();
        int current = data.getHearts(uuid);
        // A player already at zero or below loses nothing more and is not banned again.
        if (current <= 0) return;

        // With 3 hearts and a penalty of 2, one death leaves 1 and the next leaves -1, which is
        // stored as is and triggers the wipe below.
        int remaining = current - data.getDeathPenalty();
        data.setHearts(uuid, remaining);

        if (remaining <= 0) {
            data.markWiped(uuid, player.getName().getString());
            // The null expiry argument leaves the ban with no end date.
            server.getPlayerList().getBans().add(new UserBanListEntry(
                    player.getGameProfile(), null, "Server", null, "You lost all your hearts."));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ConsequencesData data = ConsequencesData.get(player.getServer());

        // A player wiped on death can still reach the respawn screen, so they are dropped here
        // instead of respawning.
        if (data.isWiped(player.getUUID())) {
            player.connection.disconnect(Component.literal("You have been banned: you lost all your hearts."));
            return;
        }

        applyMaxHealth(player, data.getHearts(player.getUUID()));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        MinecraftServer server = player.getServer();
        ConsequencesData data = ConsequencesData.get(server);
        UUID uuid = player.getUUID();

        if (data.isWiped(uuid)) {
            // Check if the ban entry is actually still there
            boolean banned = server.getPlayerList().getBans().isBanned(player.getGameProfile());
            if (banned) {
                player.connection.disconnect(Component.literal("You are banned: you lost all your hearts."));
                return;
            }
            // Ban entry was removed — give them a fresh start with spawn protection
            data.resetHearts(uuid);
            applyMaxHealth(player, ConsequencesData.DEFAULT_HEARTS);
            // At tick 5000 this stores 5100, so damage before tick 5100 is cancelled.
            spawnProtection.put(uuid, server.getTickCount() + (long) PROTECTION_TICKS);
            player.sendSystemMessage(Component.literal("Your hearts have been restored. Don't waste this chance."));
            return;
        }

        applyMaxHealth(player, data.getHearts(uuid));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        spawnProtection.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Long expiry = spawnProtection.get(player.getUUID());
        if (expiry == null) return;

        if (player.getServer().getTickCount() < expiry) {
            event.setNewDamage(0);
        } else {
            // Expired entries are removed lazily, on the first damage after expiry or at logout.
            spawnProtection.remove(player.getUUID());
        }
    }

    public static void applyMaxHealth(ServerPlayer player, int hearts) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        // Health counts half-hearts, so 10 hearts gives 20.0, and the 1.0 floor keeps zero or
        // negative hearts from giving no health.
        double newMax = Math.max(1.0, hearts * 2.0);
        attr.setBaseValue(newMax);
        // Lowering the maximum does not lower current health by itself, so it is clamped here.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }
}
