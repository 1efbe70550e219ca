/*
 * Mod entry point; constructing it registers the mod's boolean game rule, and MOD_ID ties the
 * command subscriber to this mod.
 */
package termi.com.JustEnoughConsequences;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(JustEnoughConsequences.MOD_ID)
public class JustEnoughConsequences {

    public static final String MOD_ID = "just_enough_consequences";

    public JustEnoughConsequences(IEventBus modBus) {
        ModGameRules.register();
    }
}
