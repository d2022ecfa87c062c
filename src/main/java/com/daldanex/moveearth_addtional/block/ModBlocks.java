/*
 * Declares the mod's three blocks and the block entity type each one carries, as deferred holders
 * that fill once the registers run on the mod bus. Each block entity type is built for exactly one
 * block, the one whose holder it reads, so an entity of that type only attaches to that block. The
 * get() calls inside the suppliers run at registration time, not at class load, which is why the
 * types can name the blocks.
 */
package com.daldanex.moveearth_addtional.block;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.block.entity.TerritoryCoreBlockEntity;
import com.daldanex.moveearth_addtional.block.entity.VehicleCoreBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks and their block entity types; the start hands both registers the mod bus. */
public final class ModBlocks {
    /**
     * Both registers use the mod id as namespace, so an entry comes out as, for example,
     * moveearth_addtional:player_detector.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, Moveearth_addtional.MODID);
    /**
     * Each block entity type shares its block's registry name; player_detector names both a block
     * and a type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, Moveearth_addtional.MODID);

    /** Hard enough to count as the land's: a block that breaks at once is no territory break. */
    public static final DeferredHolder<Block, PlayerDetectorBlock> PLAYER_DETECTOR =
            BLOCKS.register("player_detector", () -> new PlayerDetectorBlock(BlockBehaviour.Properties.of().strength(3.0F)));
    /**
     * The type accepts only PLAYER_DETECTOR; build(null) gives it no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlayerDetectorBlockEntity>> PLAYER_DETECTOR_ENTITY =
            BLOCK_ENTITY_TYPES.register("player_detector", () -> BlockEntityType.Builder
                    .of(PlayerDetectorBlockEntity::new, PLAYER_DETECTOR.get()).build(null));
    /** Unbreakable: a core goes with its territory, never by a pickaxe or a blast. */
    public static final DeferredHolder<Block, TerritoryCoreBlock> TERRITORY_CORE =
            BLOCKS.register("territory_core", () -> new TerritoryCoreBlock(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    /**
     * Tied to TERRITORY_CORE alone, whose destroy time of -1 above is what makes it unmineable;
     * 3600000 is its blast resistance.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TerritoryCoreBlockEntity>> TERRITORY_CORE_ENTITY =
            BLOCK_ENTITY_TYPES.register("territory_core", () -> BlockEntityType.Builder
                    .of(TerritoryCoreBlockEntity::new, TERRITORY_CORE.get()).build(null));
    /**
     * strength(5.0F) sets both hardness and blast resistance to 5, above the detector's 3.
     */
    public static final DeferredHolder<Block, VehicleCoreBlock> VEHICLE_CORE =
            BLOCKS.register("vehicle_core", () -> new VehicleCoreBlock(BlockBehaviour.Properties.of().strength(5.0F)));
    /**
     * Every block with an entity follows this pattern: a block holder, a type holder built for
     * that block, and the block implementing EntityBlock.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VehicleCoreBlockEntity>> VEHICLE_CORE_ENTITY =
            BLOCK_ENTITY_TYPES.register("vehicle_core", () -> BlockEntityType.Builder
                    .of(VehicleCoreBlockEntity::new, VEHICLE_CORE.get()).build(null));

    private ModBlocks() {
    }
}
