// Stand-in for Minecraft's LivingEntity: health and a max-health attribute whose base starts at 20.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public abstract class LivingEntity {

    private final UUID uuid;
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private float health = 20;

    protected LivingEntity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public AttributeInstance getAttribute(String attribute) {
        return attribute.equals(Attributes.MAX_HEALTH) ? maxHealth : null;
    }

    public float getHealth() {
        return health;
    }

    /**
     * No clamping here; Minecraft keeps health between 0 and max health.
     */
    public void setHealth(float health) {
        this.health = health;
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }
}
