// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the host, the
// prepared world and the stand-ins of other mods use, all in the block registry.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2.0F)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, Properties.of().strength(3.0F)));
    public static final Block IRON_DOOR = register("iron_door", new DoorBlock(BlockSetType.IRON, Properties.of().strength(5.0F)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(BlockSetType.OAK, Properties.of().strength(3.0F)));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new TrapDoorBlock(BlockSetType.IRON, Properties.of().strength(5.0F)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    /**
     * Minecraft makes the trapped chest a TrappedChestBlock, which gives a redstone signal while
     * open; here it is a plain ChestBlock and gives none.
     */
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Properties.of().strength(2.0F)));
    public static final Block PISTON = register("piston", new PistonBaseBlock(Properties.of().strength(1.5F)));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(Properties.of().strength(3.5F)));
    /**
     * Minecraft's LiquidBlock is built with the water fluid; this stub's takes no fluid.
     */
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().replaceable()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().strength(2.0F)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
