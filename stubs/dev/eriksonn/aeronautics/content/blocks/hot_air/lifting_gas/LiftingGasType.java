// Stand-in for Create Aeronautics' LiftingGasType: a gas that lifts a balloon, and how many ticks a
// balloon takes to empty of it.
package dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas;

public enum LiftingGasType {
    HOT_AIR(20.0);

    private final double emptyingTime;

    LiftingGasType(double emptyingTime) {
        this.emptyingTime = emptyingTime;
    }

    public double getEmptyingTime() {
        return emptyingTime;
    }
}
