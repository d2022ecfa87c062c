// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension with its game time, its blocks
// and block entities by position, and the ticking block entities. A server level keeps its blocks and
// block entities in one file of the world folder. It also keeps its entities (players aside), the
// redstone signals the host sets, and explosions.
package net.minecraft.world.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide = isClientSide();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<LevelChunk.BoundTickingBlockEntity<?>> tickers = new ArrayList<>();
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> powered = new HashSet<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Air anywhere unset, even outside the build height, where the game returns void air.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Places a state. A new block's entity replaces the old block's (an EntityBlock places its own,
     * ticking it when it has a ticker); another state of the same block keeps its entity.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates, no onPlace or onRemove, no client sync; the
        // game honours them.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        // Any height is stored; the game's setBlock returns false outside the build height.
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        if (old.getBlock() == state.getBlock()) return true;
        BlockEntity oldEntity = blockEntities.remove(pos);
        if (oldEntity != null) oldEntity.setRemoved();
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity entity = entityBlock.newBlockEntity(pos.immutable(), state);
            entity.setLevel(this);
            blockEntities.put(pos.immutable(), entity);
            BlockEntityTicker ticker = entityBlock.getTicker(this, state, entity.getType());
            if (ticker != null) tickers.add(new LevelChunk.BoundTickingBlockEntity<>(entity, ticker));
        }
        return true;
    }

    /** The entity joins the level, and the mods hear of it. */
    public boolean addFreshEntity(Entity entity) {
        // Adds before posting and ignores a cancel; in NeoForge a cancelled EntityJoinLevelEvent
        // keeps the entity out.
        entities.add(entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false));
        return true;
    }

    /** Stand-in only: the entities (players among them) within the distance of a point. */
    public List<Entity> entitiesWithin(Vec3 center, double distance) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (!entity.isRemoved() && entity.distanceToSqr(center.x, center.y, center.z) <= distance * distance) near.add(entity);
        }
        return near;
    }

    /** The entity with the id, players among them; null when none is here. */
    public Entity getEntity(int id) {
        return allEntities().stream().filter(entity -> entity.getId() == id).findFirst().orElse(null);
    }

    protected List<Entity> allEntities() {
        return entities;
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Every interaction but NONE breaks blocks; in the game MOB blasts break none while the
        // mobGriefing rule is off.
        Explosion explosion = new Explosion(this, source, null, x, y, z, radius, interaction != ExplosionInteraction.NONE);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT
    }

    /** Stand-in for redstone: the host turns the signal into a block on or off, and the block reacts. */
    public void setPowered(BlockPos pos, boolean on) {
        if (on ? powered.add(pos) : powered.remove(pos)) getBlockState(pos).getBlock().neighborChanged(getBlockState(pos), this, pos);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        // True only where the host set a signal on this very position; the game asks the six
        // neighbours for redstone power.
        return powered.contains(pos);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air; the game leaves the block's fluid behind, so a waterlogged block turns into
        // water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Places the blocks of the file, by block id, and gives their block entities their data. */
    protected void loadBlocks(Path file, HolderLookup.Provider registries) {
        if (!Files.exists(file)) return;
        // The vanilla blocks must be in the registry before the first id is looked up.
        Objects.requireNonNull(Blocks.AIR);
        try {
            ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("Blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                BlockPos pos = BlockPos.of(entry.getLong("Pos"));
                BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(entry.getString("Id"))).ifPresent(block -> {
                    setBlock(pos, withValues(block.defaultBlockState(), entry.getCompound("Properties")), 3);
                    BlockEntity entity = getBlockEntity(pos);
                    if (entity != null) entity.loadWithComponents(entry.getCompound("Data"), registries);
                });
            }
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read the blocks of " + file, error);
        }
    }

    /** Writes every registered block placed here, with its block entity's data. */
    protected void saveBlocks(Path file, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            // A block of no registered id has the registry's default id, air, and is not written.
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            if (id.equals(ResourceLocation.withDefaultNamespace("air"))) return;
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            entry.putString("Id", id.toString());
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(property, value)));
            if (!properties.isEmpty()) entry.put("Properties", properties);
            BlockEntity entity = blockEntities.get(pos);
            if (entity != null) entry.put("Data", entity.saveWithoutMetadata(registries));
            list.add(entry);
        });
        CompoundTag root = new CompoundTag();
        root.put("Blocks", list);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not write the blocks of " + file, error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    /** The saved property values put on the block's default state; unknown names and values are left out. */
    private static BlockState withValues(BlockState state, CompoundTag properties) {
        for (Property<?> property : state.getValues().keySet()) {
            if (properties.contains(property.getName())) state = withValue(state, property, properties.getString(property.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }

    /** Every chunk of a stand-in level is loaded. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isLoaded(BlockPos pos) {
        // True even outside the build height; the game's isLoaded is false there.
        return true;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    /** The chunk's block entities, read when the chunk is asked for. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        blockEntities.forEach((pos, entity) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) inChunk.put(pos, entity);
        });
        return new LevelChunk(this, chunkX, chunkZ, inChunk);
    }

    /** One tick of every ticking block entity still placed. */
    protected void tickBlockEntities() {
        tickers.removeIf(LevelChunk.BoundTickingBlockEntity::isRemoved);
        new ArrayList<>(tickers).forEach(LevelChunk.BoundTickingBlockEntity::tick);
    }
}
