// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with hands that hold
// items, which can be hurt or die. The stand-in keeps no health: hurt says whether the damage was
// dealt, and the host has an entity die when its story needs it.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public double getAttributeValue(Attribute attribute) {
        return attribute.getDefaultValue();
    }

    public boolean isDeadOrDying() {
        // Here it just reverses isAlive; Minecraft's tests health at or below zero.
        return !isAlive();
    }

    /** Mods hear of the death first, and may cancel it. */
    public void die(DamageSource source) {
        // Only the event is posted; Minecraft then, unless canceled, marks the entity dead and
        // drops its loot.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    /** NeoForge asks the mods first; a canceled or zero hit deals nothing. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        return !event.isCanceled() && event.getAmount() > 0.0F;
    }
}
