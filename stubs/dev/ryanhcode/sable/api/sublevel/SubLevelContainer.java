// Stand-in for Sable's SubLevelContainer: the bodies of one level. Only server levels have one here.
package dev.ryanhcode.sable.api.sublevel;

import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public interface SubLevelContainer {
    static ServerSubLevelContainer getContainer(Level level) {
        return level instanceof ServerLevel server ? ServerSubLevelContainer.of(server) : null;
    }

    List<? extends SubLevel> getAllSubLevels();

    SubLevel getSubLevel(UUID id);

    void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason);

    void addObserver(SubLevelObserver observer);
}
