// Stand-in for Create Aeronautics' ServerBalloon: a balloon on the server, filled by its heaters up to
// what its hull holds. A balloon holding less than it was built to leaks: its hot air goes out over the
// gas's emptying time. Its state is logged when it changes.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon;

import dev.eriksonn.aeronautics.Aeronautics;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ServerBalloon extends Balloon {
    private boolean leaking;
    private double totalTargetVolume;
    private double gas;

    public ServerBalloon(Level level, BlockPos controllerPos) {
        super(level, controllerPos);
        totalTargetVolume = capacity;
        gas = capacity;
    }

    public double getGas() {
        return gas;
    }

    public boolean isLeaking() {
        return leaking;
    }

    @Override
    public void tick() {
        super.tick();
        updateGasAmounts();
    }

    private void updateGasAmounts() {
        boolean wasLeaking = leaking;
        leaking = capacity < totalTargetVolume;
        double target = heaters.isEmpty() ? 0 : capacity;
        if (gas > target) gas = Math.max(target, gas - totalTargetVolume / LiftingGasType.HOT_AIR.getEmptyingTime());
        else gas = target;
        if (leaking != wasLeaking) {
            Aeronautics.LOGGER.info("Balloon of the burner at {} holds {} blocks of hot air{}", controllerPos.toShortString(),
                    capacity, leaking ? ", leaking" : "");
        }
    }
}
