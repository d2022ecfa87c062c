// Stand-in for Immersive Paintings' painting entity: a picture hung on a block, placed with the
// immersive_paintings:painting item. Using it opens the mod's editor on the player's client; a hit
// breaks it.
package net.conczin.immersive_paintings.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class ImmersivePaintingEntity extends Entity {
    public static final EntityType<ImmersivePaintingEntity> TYPE = new EntityType<>();
    private ResourceLocation motive;

    public ImmersivePaintingEntity(Level level, BlockPos pos) {
        super(TYPE, level);
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** The stand-in host installs the mod: its entity type and its item. */
    public static void register() {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("immersive_paintings", "painting"), TYPE);
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("immersive_paintings", "painting"), new Item(new Item.Properties()) {
            @Override
            public InteractionResult useOn(UseOnContext context) {
                context.getLevel().addFreshEntity(new ImmersivePaintingEntity(context.getLevel(), new BlockPlaceContext(context).getClickedPos()));
                context.getItemInHand().shrink(1);
                return InteractionResult.SUCCESS;
            }
        });
    }

    public ResourceLocation getMotive() {
        return motive;
    }

    public void setMotive(ResourceLocation motive) {
        this.motive = motive;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Here a use only reports success and opens nothing, while in Immersive Paintings it opens
        // the painting editor on the player's client.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        discard();
        return true;
    }
}
