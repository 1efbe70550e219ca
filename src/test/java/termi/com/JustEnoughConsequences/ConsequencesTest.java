/*
 * Each test gets a fresh server over the compiled mod and its own temporary world, feeds it
 * console lines through run, and checks the printed text or the server's ban list. run empties the
 * shared output buffer first, so each assertion sees only what its own lines printed. The wipe
 * helper drives a player through a death to zero hearts. A restart is a second start over the same
 * folder, which reads back what stop saved.
 */
package termi.com.JustEnoughConsequences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on the mod's classes and a temporary world, as the README does, and types
 * console lines at it. Each test uses player names of its own, since spawn protection is static.
 */
class ConsequencesTest {

    /**
     * JUnit makes a new folder for each test, so saved mod data never carries over from one test
     * to another.
     */
    @TempDir
    Path world;

    /**
     * Collects every line the server prints, including its load message; run resets it before each
     * batch.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        // Runs before each test and again whenever a test restarts the server; target/classes must
        // hold the compiled mod and its META-INF/neoforge.mods.toml, or the constructor throws.
        server = new MinecraftServer(Path.of("target/classes"), world, new PrintStream(out, true));
    }

    /** Returns what the server printed for these lines. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.handle(line);
        return out.toString();
    }

    /** Takes the player to 0 hearts, then respawns them. */
    private String wipe(String name) {
        // Setting one heart first means the 20-damage death takes the last heart under the default
        // penalty of 1; the respawn is where the ban and disconnect appear.
        return run("join " + name, "consequences set heart 1 " + name, "hurt " + name + " 20", "respawn " + name);
    }

    private boolean banned(String name) {
        return server.getPlayerList().getBans().isBanned(PlayerList.profile(name));
    }

    @Test
    void loadRegistersTheGameRuleAndCommands() throws Exception {
        // Clearing the static rule first makes the checks below depend on this start registering
        // it again, not on an earlier test.
        ModGameRules.DO_CONSEQUENCES = null;
        start();
        assertEquals(GameRules.Category.PLAYER, ModGameRules.DO_CONSEQUENCES.category());
        assertTrue(server.getGameRules().getBoolean(ModGameRules.DO_CONSEQUENCES));
        assertEquals("Current death penalty: 1 heart(s) per death.\n", run("consequences penalty"));
    }

    @Test
    void deathCostsHeartsAndMaxHealth() {
        run("join Dan", "hurt Dan 20");
        // 10 hearts give 20 max health; one death costs one heart, leaving 9 hearts and 18 max
        // health, and the respawn heals to that 18.
        assertEquals("Dan health 18.0/18.0\nDan has 9 heart(s) remaining.\n",
            run("respawn Dan", "consequences check Dan"));
    }

    @Test
    void lastHeartBansAndDisconnects() {
        // The respawn posts the event that bans and drops Eve, so the health line printed after it
        // finds her gone.
        assertTrue(wipe("Eve").endsWith("Eve was disconnected: You have been banned: you lost all your hearts.\nEve is not online\n"));
        assertTrue(banned("Eve"));
        assertTrue(run("join Eve").startsWith("Eve was disconnected: You are banned"));
    }

    @Test
    void unbannedPlayerGetsASecondChanceProtectedFor100Ticks() {
        wipe("Fay");
        wipe("Gus");
        run("consequences unban Fay", "consequences unban Gus", "join Gus");
        // Rejoining restores 10 hearts and the full 20 max health, and by then the wiped list is
        // empty.
        assertEquals("[to Fay] Your hearts have been restored. Don't waste this chance.\nFay health 20.0/20.0\n"
            + "Fay has 10 heart(s) remaining.\nNo players have been wiped.\n", run("join Fay", "consequences check Fay", "consequences wiped"));
        // Logging out drops the protection.
        assertTrue(run("leave Gus", "join Gus", "hurt Gus 5").endsWith("Gus health 15.0/20.0\n"));
        // Protection is counted in server ticks from the join: after 99 ticks a hit still does
        // nothing, and at 100 the same 5 damage lands and leaves 15.
        assertEquals("Fay health 20.0/20.0\nFay health 20.0/20.0\nFay health 15.0/20.0\n",
            run("hurt Fay 5", "tick 99", "hurt Fay 5", "tick 1", "hurt Fay 5"));
    }

    @Test
    void doConsequencesFalseMakesDeathsFree() {
        run("gamerule doConsequences false", "join Hal", "hurt Hal 20");
        assertEquals("Hal health 20.0/20.0\nHal has 10 heart(s) remaining.\n", run("respawn Hal", "consequences check Hal"));
    }

    @Test
    void checkReportsTenForNeverSeenPlayersWithoutAnEntry() {
        assertEquals("Ida has 10 heart(s) remaining.\n", run("consequences check Ida"));
        run("stop");
        // Checking an unknown player leaves nothing to save, so stop writes no data file.
        assertFalse(Files.exists(world.resolve("data/just_enough_consequences.dat")));
    }

    @Test
    void addHeartAppliesMaxHealthAtOnce() {
        run("join Jon");
        // 13 hearts give 26 max health at once while health stays at 20; @a resolves to Jon, the
        // only online player, and hurt 0 only prints health.
        assertEquals("Added 3 heart(s) to Jon. They now have 13 heart(s).\nJon health 20.0/26.0\n",
            run("consequences add heart 3 @a", "hurt Jon 0"));
    }

    @Test
    void removeHeart() {
        run("join Kim");
        assertEquals("Removed 3 heart(s) from Kim. They now have 7 heart(s).\nKim health 14.0/14.0\n",
            run("consequences remove heart 3 Kim", "hurt Kim 0"));
    }

    @Test
    void setHeartAllowsZero() {
        assertEquals("Set Lee's hearts to 0.\nLee has 0 heart(s) remaining.\n",
            run("consequences set heart 0 Lee", "consequences check Lee"));
    }

    @Test
    void resetRestoresWipedAndOnlinePlayers() {
        wipe("Max");
        run("join Ned", "consequences set heart 2 Ned");
        // Ned goes back to 20 max health at once, but his health stays at the 4 that his 2 hearts
        // allowed.
        assertEquals("Max's hearts have been reset to 10.\nNed's hearts have been reset to 10.\nNed health 4.0/20.0\n",
            run("consequences reset Max", "consequences reset Ned", "hurt Ned 0"));
        assertFalse(banned("Max"));
        assertEquals("No players have been wiped.\nMax health 20.0/20.0\n", run("consequences wiped", "join Max"));
        // A ban made without a wipe, here for griefing, is left in place by reset.
        server.getPlayerList().getBans().add(new UserBanListEntry(PlayerList.profile("Mia"), null, "Server", null, "Griefing."));
        run("consequences reset Mia");
        assertTrue(banned("Mia"));
    }

    @Test
    void unbanLiftsTheBanOfAWipedPlayer() {
        wipe("Oli");
        assertEquals("Unbanned Oli. Their hearts will be restored on next login.\n", run("consequences unban Oli"));
        assertFalse(banned("Oli"));
    }

    @Test
    void wipedListsNamesAndIds() {
        assertEquals("No players have been wiped.\n", run("consequences wiped"));
        wipe("Pat");
        assertEquals("Wiped players (1):\n  - Pat [" + PlayerList.profile("Pat").getId() + "]\n", run("consequences wiped"));
    }

    @Test
    void penaltySetsHeartsLostPerDeath() {
        assertEquals("Death penalty set to 3 heart(s) per death.\nCurrent death penalty: 3 heart(s) per death.\n",
            run("consequences penalty 3", "consequences penalty"));
        // With a penalty of 3, one death takes 10 hearts down to 7.
        run("join Quin", "hurt Quin 20");
        assertEquals("Quin has 7 heart(s) remaining.\n", run("consequences check Quin"));
    }

    @Test
    void dataSurvivesARestart() throws Exception {
        wipe("Ray");
        run("consequences set heart 4 Sue", "consequences penalty 2", "stop");
        start();
        assertEquals("Wiped players (1):\n  - Ray [" + PlayerList.profile("Ray").getId() + "]\nSue has 4 heart(s) remaining.\n"
            + "Current death penalty: 2 heart(s) per death.\n", run("consequences wiped", "consequences check Sue", "consequences penalty"));
    }

    @Test
    void commandsNeedPermissionLevel2() throws Exception {
        // At level 1 the permission check on the command fails, so the dispatcher finds no such
        // command and throws.
        assertThrows(CommandSyntaxException.class, () -> server.dispatcher.execute("consequences wiped", new CommandSourceStack(server, 1)));
        assertEquals(0, server.dispatcher.execute("consequences wiped", new CommandSourceStack(server, 2)));
    }

    // ── Rules and error paths the jobs rest on ────────────────────────────────

    @Test
    void amountsBelowTheMinimumAreRefused() {
        assertEquals("0 is below the minimum of 1\nTom has 10 heart(s) remaining.\n",
            run("consequences add heart 0 Tom", "consequences check Tom"));
    }

    @Test
    void unbanRefusesPlayersWhoAreNotWiped() {
        assertEquals("Uma is not wiped.\n", run("consequences unban Uma"));
    }

    @Test
    void removingMoreHeartsThanThereAreStopsAtZero() {
        // 10 minus 15 stops at 0, while the message still names the 15 asked for.
        assertEquals("Removed 15 heart(s) from Val. They now have 0 heart(s).\n", run("consequences remove heart 15 Val"));
    }

    @Test
    void deathAtZeroHeartsCostsNothingAndBansNoOne() {
        run("join Wes", "consequences set heart 0 Wes", "hurt Wes 20");
        // A death at zero hearts takes nothing and bans no one; the respawned player shows max
        // health 1.0 rather than 0.
        assertEquals("Wes health 1.0/1.0\nWes has 0 heart(s) remaining.\nNo players have been wiped.\n",
            run("respawn Wes", "consequences check Wes", "consequences wiped"));
        assertFalse(banned("Wes"));
    }

    @Test
    void savedDataMissingKeysLoadsWithDefaults() throws Exception {
        CompoundTag hearts = new CompoundTag();
        // The file holds only a hearts compound keyed by the offline UUID as a string, with no
        // penalty or wiped entries, so loading must fall back to a penalty of 1 and an empty wiped
        // list.
        hearts.putInt(PlayerList.profile("Xia").getId().toString(), 4);
        CompoundTag tag = new CompoundTag();
        tag.put("hearts", hearts);
        Files.createDirectories(world.resolve("data"));
        try (ObjectOutputStream file = new ObjectOutputStream(Files.newOutputStream(world.resolve("data/just_enough_consequences.dat")))) {
            file.writeObject(tag);
        }
        start();
        assertEquals("Xia has 4 heart(s) remaining.\nCurrent death penalty: 1 heart(s) per death.\nNo players have been wiped.\n",
            run("consequences check Xia", "consequences penalty", "consequences wiped"));
    }
}
