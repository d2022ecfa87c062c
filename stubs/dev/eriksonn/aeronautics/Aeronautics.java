// Stand-in for Create Aeronautics' entry point: its envelope (an airtight hull block, in the
// aeronautics:airtight tag) and hot air burner, the balloons of the server, and the news of a hull
// block broken, which the balloon holding air beside it hears.
package dev.eriksonn.aeronautics;

import java.util.ArrayList;
import java.util.List;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.Balloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.burner.HotAirBurnerBlock;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Aeronautics {
    public static final Logger LOGGER = LoggerFactory.getLogger("aeronautics");
    public static final TagKey<Block> AIRTIGHT = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("aeronautics", "airtight"));
    public static final List<Balloon> BALLOONS = new ArrayList<>();

    private Aeronautics() {
    }

    /** The stand-in host installs the mod: its blocks and the airtight tag. */
    public static void register() {
        Block envelope = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("aeronautics", "envelope"),
                new Block(Properties.of().strength(0.8F)));
        BuiltInRegistries.BLOCK.bind(AIRTIGHT, envelope);
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("aeronautics", "hot_air_burner"),
                new HotAirBurnerBlock(Properties.of().strength(1.5F)));
    }

    /** Last, so only a break that happens is heard. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.getState().is(AIRTIGHT)) return;
        // A balloon whose burner is gone is gone too.
        BALLOONS.removeIf(balloon -> !(balloon.getLevel().getBlockEntity(balloon.getControllerPos()) instanceof HotAirBurnerBlock.Burner burner)
                || burner.getBalloon() != balloon);
        for (Balloon balloon : List.copyOf(BALLOONS)) {
            if (balloon.getLevel() == event.getLevel() && balloon.shouldSpawnGust(event.getPos())) balloon.onAirtightBlockRemoved(event.getPos());
        }
    }
}
