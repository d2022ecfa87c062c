// Stand-in for the throwable rope connector (a Create Aeronautics add-on): a connector thrown by a
// player, or launched from a mounted launcher block, that fixes itself to the face of the block it
// hits. When it fails, the thrower is told why and gets the connector back.
package net.sprocketgames.create_aeronautics_throwable_rope_connector.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowableRopeConnectorProjectile extends Projectile {
    public static final EntityType<ThrowableRopeConnectorProjectile> TYPE = new EntityType<>();
    private static final String MOD = "create_aeronautics_throwable_rope_connector";
    private static Block connector;
    private static Item item;
    private BlockPos mountedSourcePos;

    public ThrowableRopeConnectorProjectile(Level level, Entity owner, BlockPos mountedSourcePos) {
        super(TYPE, level);
        setOwner(owner);
        this.mountedSourcePos = mountedSourcePos;
    }

    /** The stand-in host installs the mod: the connector block, its item and the projectile. */
    public static void register() {
        connector = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath(MOD, "rope_connector"), new Block());
        item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD, "rope_connector"), new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(MOD, "rope_connector"), TYPE);
    }

    /** Stand-in for its flight: it strikes the top face of the block at the position. */
    public void strike(BlockPos target) {
        onHitBlock(new BlockHitResult(new Vec3(target.getX() + 0.5, target.getY() + 1, target.getZ() + 0.5), Direction.UP, target, false));
    }

    protected void onHitBlock(BlockHitResult result) {
        level().setBlock(result.getBlockPos().relative(result.getDirection()), connector.defaultBlockState(), 3);
        discard();
    }

    private void failAndReturn(Component reason) {
        if (getOwner() instanceof ServerPlayer player) {
            player.displayClientMessage(reason, true);
            player.getInventory().add(new ItemStack(item));
        }
        discard();
    }
}
