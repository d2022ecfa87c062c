/*
 * Counts server ticks in a world-saved record so other code can measure time in open time through
 * now(); the counter only rises while the server runs, by one per tick.
 */
package com.daldanex.moveearth_addtional.s2.time;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 開放時間の経過 tick（開放時間1時間で72,000）。サーバーは開放時間にだけ動くので、動いた tick を
 * ワールドに数えておく。壁時計を使わないため、保護や待ち時間は閉鎖中に減らない。
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class OpenTimeService {
    private OpenTimeService() {
    }

    public static long now(MinecraftServer server) {
        return Ticks.get(server).ticks;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Ticks ticks = Ticks.get(event.getServer());
        // Counted at the end of every server tick and marked dirty each time, so the next world
        // save writes the new count.
        ticks.ticks++;
        ticks.setDirty();
    }

    private static final class Ticks extends SavedData {
        private long ticks;

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("Ticks", ticks);
            return tag;
        }

        static Ticks load(CompoundTag tag, HolderLookup.Provider registries) {
            Ticks data = new Ticks();
            // A world without the record, or a tag without Ticks, starts at 0.
            data.ticks = tag.getLong("Ticks");
            return data;
        }

        static Ticks get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Ticks::new, Ticks::load, null), "moveearth_open_time");
        }
    }
}
