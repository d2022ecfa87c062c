/*
 * Keeps per-vehicle backups of the items stored in containers on a vehicle's bodies. Snapshots are
 * taken every INTERVAL_TICKS, when the server stops, and just before a body splits. Each snapshot
 * gathers the item contents of every loaded block entity on the bodies bound to a registered
 * vehicle into a list, then prepends it to that vehicle's compressed NBT file under the world
 * folder. Files hold at most KEPT_SNAPSHOTS entries, newest first: unchanged cargo is not stored
 * again, and the newest split snapshot is kept when the oldest entry is evicted.
 */
package com.daldanex.moveearth_addtional.s2.vehicle;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class VehicleCargoBackup {
    private VehicleCargoBackup() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With 12000 ticks per interval, snapshots run at ticks 0, 12000, 24000 and so on.
        if (event.getServer().getTickCount() % VehicleCargoPolicy.INTERVAL_TICKS != 0) {
            return;
        }
        snapshotAll(event.getServer(), "periodic");
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        snapshotAll(event.getServer(), "stop");
    }

    /**
     * Records the cargo of a registered vehicle just before one of its bodies is split.
     */
    public static void beforeSplit(ServerLevel level, ServerSubLevel splitting) {
        UUID vehicleId = SableVehicleTopology.boundVehicleId(splitting);
        if (vehicleId == null
                || VehicleSavedData.get(level.getServer()).vehicle(vehicleId).isEmpty()) {
            return;
        }
        try {
            // Failures are logged instead of thrown, so a broken backup never stops the split
            // itself.
            store(level.getServer(), vehicleId, collect(level, vehicleId), "split");
        } catch (RuntimeException failure) {
            Moveearth_addtional.LOGGER.warn(
                    "Could not record the cargo of vehicle {} before a split", vehicleId, failure);
        }
    }

    /**
     * Records the cargo of every registered vehicle, grouping all bodies of a vehicle into one snapshot.
     */
    private static void snapshotAll(MinecraftServer server, String reason) {
        VehicleSavedData vehicles = VehicleSavedData.get(server);
        for (ServerLevel level : server.getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                continue;
            }
            // The map is rebuilt for each level, so a vehicle with bodies in two levels is stored
            // as a separate snapshot from each level.
            Map<UUID, ListTag> byVehicle = new HashMap<>();
            for (SubLevel body : container.getAllSubLevels()) {
                if (!(body instanceof ServerSubLevel serverBody) || body.isRemoved()) {
                    continue;
                }
                UUID vehicleId = SableVehicleTopology.boundVehicleId(serverBody);
                if (vehicleId == null || vehicles.vehicle(vehicleId).isEmpty()) {
                    continue;
                }
                // All bodies of the same vehicle in this level append their containers to one
                // shared list.
                read(level, serverBody, byVehicle.computeIfAbsent(vehicleId, ignored -> new ListTag()));
            }
            byVehicle.forEach((vehicleId, containers) -> {
                try {
                    // Each vehicle is stored on its own, so one failed write does not skip the
                    // others.
                    store(server, vehicleId, containers, reason);
                } catch (RuntimeException failure) {
                    Moveearth_addtional.LOGGER.warn(
                            "Could not record the cargo of vehicle {}", vehicleId, failure);
                }
            });
        }
    }

    private static ListTag collect(ServerLevel level, UUID vehicleId) {
        ListTag containers = new ListTag();
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return containers;
        }
        // Unlike snapshotAll, this does not check the vehicle registry; beforeSplit has already
        // done so.
        for (SubLevel body : container.getAllSubLevels()) {
            if (body instanceof ServerSubLevel serverBody && !body.isRemoved()
                    && vehicleId.equals(SableVehicleTopology.boundVehicleId(serverBody))) {
                read(level, serverBody, containers);
            }
        }
        return containers;
    }

    private static void read(ServerLevel level, ServerSubLevel body, ListTag out) {
        // Only chunks currently loaded in the body's plot are scanned, so block entities in
        // unloaded chunks are left out of the snapshot.
        for (PlotChunkHolder holder : body.getPlot().getLoadedChunks()) {
            for (BlockEntity blockEntity : holder.getChunk().getBlockEntities().values()) {
                List<ItemStack> items = items(blockEntity);
                if (items.isEmpty()) {
                    continue;
                }
                CompoundTag entry = new CompoundTag();
                // The position is packed into a long and the block is stored by registry key, so
                // each entry can be matched to its container later.
                entry.putLong("Pos", blockEntity.getBlockPos().asLong());
                entry.putString("Block", BuiltInRegistries.BLOCK
                        .getKey(blockEntity.getBlockState().getBlock()).toString());
                ListTag stacks = new ListTag();
                for (ItemStack stack : items) {
                    // Stacks are serialised with the level's registry access.
                    stacks.add(stack.save(level.registryAccess()));
                }
                entry.put("Items", stacks);
                out.add(entry);
            }
        }
    }

    private static List<ItemStack> items(BlockEntity blockEntity) {
        List<ItemStack> items = new ArrayList<>();
        // Plain containers are checked first, and Create item vaults through their handler
        // otherwise; empty slots are skipped and every stack is copied, so the snapshot holds no
        // live stacks.
        if (blockEntity instanceof Container container) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                ItemStack stack = container.getItem(slot);
                if (!stack.isEmpty()) {
                    items.add(stack.copy());
                }
            }
        } else if (blockEntity instanceof ItemVaultBlockEntity vault
                && vault.getInventoryOfBlock() != null) {
            ItemStackHandler inventory = vault.getInventoryOfBlock();
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    items.add(stack.copy());
                }
            }
        }
        return items;
    }

    private static void store(MinecraftServer server, UUID vehicleId, ListTag containers, String reason) {
        // A missing or unreadable file loads as an empty compound, so the history starts afresh
        // and the next write replaces the old file.
        CompoundTag file = load(server, vehicleId);
        ListTag snapshots = file.getList("Snapshots", Tag.TAG_COMPOUND);
        // Skip the copy when the cargo has not changed since the newest snapshot.
        if (!snapshots.isEmpty()
                && snapshots.getCompound(0).getList("Containers", Tag.TAG_COMPOUND).equals(containers)) {
            return;
        }
        VehicleSavedData.VehicleRecord record = VehicleSavedData.get(server).vehicle(vehicleId).orElse(null);
        CompoundTag snapshot = new CompoundTag();
        snapshot.putLong("Time", System.currentTimeMillis());
        snapshot.putString("Reason", reason);
        if (record != null) {
            snapshot.putUUID("Nation", record.nationId());
            // A nation that is no longer known is recorded with the name "?".
            snapshot.putString("NationName", NationSavedData.get(server).nation(record.nationId())
                    .map(NationSavedData.Nation::name).orElse("?"));
        }
        snapshot.put("Containers", containers);
        // The newest copy recorded before a split is pinned so eviction does not drop it.
        int pinned = -1;
        for (int i = 0; i < snapshots.size(); i++) {
            if ("split".equals(snapshots.getCompound(i).getString("Reason"))) {
                pinned = i;
                break;
            }
        }
        // For example, with 12 snapshots and the pin at 11, entry 10 is dropped; with the pin
        // elsewhere, entry 11 goes; with 11 snapshots nothing is dropped, so after the insert at 0
        // the count is never above 12.
        int drop = VehicleCargoPolicy.dropIndex(snapshots.size(), pinned);
        if (drop >= 0) {
            snapshots.remove(drop);
        }
        snapshots.add(0, snapshot);
        file.put("Snapshots", snapshots);
        // The vehicle ID is stored inside the file as well as in its name.
        file.putUUID("Vehicle", vehicleId);
        write(server, vehicleId, file);
    }

    /**
     * Returns the snapshots newest first, or an empty list when the vehicle has no readable file.
     */
    public static ListTag snapshots(MinecraftServer server, UUID vehicleId) {
        return load(server, vehicleId).getList("Snapshots", Tag.TAG_COMPOUND);
    }

    /**
     * Vehicle IDs that have a cargo record file.
     */
    public static List<UUID> recorded(MinecraftServer server) {
        List<UUID> ids = new ArrayList<>();
        Path dir = directory(server);
        if (!Files.isDirectory(dir)) {
            return ids;
        }
        // The try-with-resources closes the directory stream that Files.list opens.
        try (var files = Files.list(dir)) {
            files.map(path -> path.getFileName().toString())
                    .filter(name -> name.endsWith(".dat"))
                    .forEach(name -> {
                        try {
                            // Strips the four-character ".dat" suffix; names that are not a UUID
                            // are skipped, and ".dat.tmp" files never reach here because they fail
                            // the suffix filter.
                            ids.add(UUID.fromString(name.substring(0, name.length() - 4)));
                        } catch (IllegalArgumentException ignored) {
                            // Not a vehicle record.
                        }
                    });
        } catch (IOException failure) {
            Moveearth_addtional.LOGGER.warn("Could not list vehicle cargo records", failure);
        }
        return ids;
    }

    private static Path directory(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT)
                .resolve("moveearth").resolve("vehicle_cargo");
    }

    private static CompoundTag load(MinecraftServer server, UUID vehicleId) {
        Path path = directory(server).resolve(vehicleId + ".dat");
        if (!Files.isRegularFile(path)) {
            return new CompoundTag();
        }
        try {
            // The read has no size limit, so large cargo histories still load.
            return NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
        } catch (IOException failure) {
            Moveearth_addtional.LOGGER.warn(
                    "Could not read the cargo record of vehicle {}", vehicleId, failure);
            return new CompoundTag();
        }
    }

    private static void write(MinecraftServer server, UUID vehicleId, CompoundTag file) {
        // Write to a temporary file first and move it into place atomically.
        Path dir = directory(server);
        try {
            Files.createDirectories(dir);
            Path temp = dir.resolve(vehicleId + ".dat.tmp");
            NbtIo.writeCompressed(file, temp);
            // If the file system cannot move atomically, the move throws an IOException, which is
            // logged and leaves the existing record untouched.
            Files.move(temp, dir.resolve(vehicleId + ".dat"),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException failure) {
            Moveearth_addtional.LOGGER.warn("Could not write the cargo record of vehicle {}", vehicleId, failure);
        }
    }
}
