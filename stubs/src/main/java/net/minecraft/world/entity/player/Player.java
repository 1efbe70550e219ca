// Stand-in for Minecraft's Player: the type that player events hand out.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {

    protected Player(UUID uuid) {
        super(uuid);
    }
}
