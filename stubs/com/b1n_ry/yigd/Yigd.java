// Stand-in for YIGD (You're in grave danger): a dying player's items go into a grave block where the
// player died, unless a listener of YigdEvents.AllowGraveGenerationEvent cancels it.
package com.b1n_ry.yigd;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import com.b1n_ry.yigd.block.GraveBlock;
import com.b1n_ry.yigd.block.entity.GraveBlockEntity;
import com.b1n_ry.yigd.components.GraveComponent;
import com.b1n_ry.yigd.data.DeathContext;
import com.b1n_ry.yigd.events.YigdEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class Yigd {
    public static final Block GRAVE = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("yigd", "grave"),
            new GraveBlock(Properties.of().strength(-1.0F)));

    private Yigd() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        List<ItemStack> items = new ArrayList<>();
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) items.add(inventory.getItem(slot));
        }
        GraveComponent component = new GraveComponent(UUID.randomUUID(),
                new ResolvableProfile(Optional.of(player.getScoreboardName()), Optional.of(player.getUUID())), items);
        DeathContext context = new DeathContext(player, player.serverLevel(), player.position());
        if (NeoForge.EVENT_BUS.post(new YigdEvents.AllowGraveGenerationEvent(context, component)).isCanceled()) return;
        inventory.clearContent();
        // The grave is set straight at the block the player stands in and replaces whatever is
        // there; YIGD itself looks for a suitable spot nearby.
        BlockPos pos = player.blockPosition();
        player.serverLevel().setBlock(pos, GRAVE.defaultBlockState(), 3);
        ((GraveBlockEntity) player.serverLevel().getBlockEntity(pos)).setComponent(component);
    }
}
