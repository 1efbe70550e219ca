// Stand-in for NeoForge's LivingDamageEvent: Pre is posted before damage is taken, and can change it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {

    private final LivingEntity entity;

    protected LivingDamageEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public static class Pre extends LivingDamageEvent {

        private float newDamage;

        /**
         * A plain float here; NeoForge's Pre holds a damage container with source and original
         * damage.
         */
        public Pre(LivingEntity entity, float damage) {
            super(entity);
            newDamage = damage;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public void setNewDamage(float newDamage) {
            this.newDamage = newDamage;
        }
    }
}
