/*
 * Holds the key for a boolean game rule that defaults to true and is listed under the player
 * category; the key stays null until register has run.
 */
package termi.com.JustEnoughConsequences;

import net.minecraft.world.level.GameRules;

public final class ModGameRules {

    public static GameRules.Key<GameRules.BooleanValue> DO_CONSEQUENCES;

    private ModGameRules() {}

    /** Call once from the mod constructor (common code). */
    public static void register() {
        DO_CONSEQUENCES = GameRules.register(
            "doConsequences",
            GameRules.Category.PLAYER,
            GameRules.BooleanValue.create(true)
        );
    }
}
