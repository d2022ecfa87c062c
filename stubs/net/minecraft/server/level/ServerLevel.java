// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with its own
// saved-data storage and its blocks in the world folder, and the players in it.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<BlockEventData> blockEvents = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    private record BlockEventData(BlockPos pos, Block block, int type, int param) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        this.blocksFile = dataFolder.resolveSibling("blocks.dat");
        loadBlocks(blocksFile, server.registryAccess());
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /**
     * One game tick of this level: its players, its other entities, the block ticks due, the block
     * events queued (a piston's move), its physics bodies (Sable), then its block entities.
     */
    public void tick() {
        gameTime++;
        // Entities tick here before block ticks and block events; Minecraft runs block ticks and
        // block events first, then entities, then block entities.
        players().forEach(ServerPlayer::tick);
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) tickNonPassenger(entity);
        }
        for (ScheduledTick due : List.copyOf(scheduledTicks)) {
            if (due.due() > gameTime) continue;
            scheduledTicks.remove(due);
            if (getBlockState(due.pos()).is(due.block())) tickBlock(due.pos(), due.block());
        }
        // Events queued while these run wait for the next tick here; Minecraft keeps taking from
        // its queue until it is empty, and drops duplicate events.
        for (BlockEventData event : List.copyOf(blockEvents)) {
            blockEvents.remove(event);
            if (getBlockState(event.pos()).is(event.block())) getBlockState(event.pos()).triggerEvent(this, event.pos(), event.type(), event.param());
        }
        SubLevelContainer.getContainer(this).tick();
        tickBlockEntities();
    }

    public void tickNonPassenger(Entity entity) {
        entity.tick();
    }

    /** The stand-in's entities ride nothing: kept for the game's shape of an entity tick. */
    public void tickPassenger(Entity vehicle, Entity passenger) {
        passenger.tick();
    }

    private void tickBlock(BlockPos pos, Block block) {
        getBlockState(pos).tick(this, pos);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Duplicates are kept here; Minecraft ignores a tick already scheduled for the same
        // position and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    public void blockEvent(BlockPos pos, Block block, int type, int param) {
        blockEvents.add(new BlockEventData(pos.immutable(), block, type, param));
    }

    @Override
    protected List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players());
        return all;
    }

    public void save() {
        dataStorage.save();
        saveBlocks(blocksFile, server.registryAccess());
    }
}
