package com.daldanex.moveearth_addtional.block;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks and their block entity types; the start hands both registers the mod bus. */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, Moveearth_addtional.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, Moveearth_addtional.MODID);

    public static final DeferredHolder<Block, PlayerDetectorBlock> PLAYER_DETECTOR =
            BLOCKS.register("player_detector", () -> new PlayerDetectorBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlayerDetectorBlockEntity>> PLAYER_DETECTOR_ENTITY =
            BLOCK_ENTITY_TYPES.register("player_detector", () -> BlockEntityType.Builder
                    .of(PlayerDetectorBlockEntity::new, PLAYER_DETECTOR.get()).build(null));

    private ModBlocks() {
    }
}
