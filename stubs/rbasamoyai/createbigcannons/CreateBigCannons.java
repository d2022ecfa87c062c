// Stand-in for Create Big Cannons' CreateBigCannons: the mod's entry point, which runs its custom
// explosions (shells, mortar stones) in full.
package rbasamoyai.createbigcannons;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public final class CreateBigCannons {
    private CreateBigCannons() {
    }

    public static void handleCustomExplosion(Level level, Explosion explosion) {
        explosion.explode();
        explosion.finalizeExplosion(true);
    }
}
