// Stand-in for Sable's ServerSubLevel: a physics body on the server, whose heat map notices when its
// blocks fall apart and splits it.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final SubLevelHeatMapManager heatMap = new SubLevelHeatMapManager(this);

    public ServerSubLevel(UUID id, ServerLevel level, LevelPlot plot, Pose3d pose, UUID splitFrom) {
        super(id, level, plot, pose, splitFrom);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public SubLevelHeatMapManager getHeatMapManager() {
        return heatMap;
    }
}
