// Stand-in for Create Big Cannons' CreateBigCannons: the mod's entry point, which registers the placed
// high-explosive shell (block and item) and the wired fuze, and runs its custom explosions (shells,
// mortar stones) in full.
package rbasamoyai.createbigcannons;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;
import rbasamoyai.createbigcannons.munitions.fuzes.WiredFuzeItem;

public final class CreateBigCannons {
    private CreateBigCannons() {
    }

    public static void register() {
        Block shell = Registry.register(BuiltInRegistries.BLOCK, id("he_shell"), new FuzedProjectileBlock());
        Registry.register(BuiltInRegistries.ITEM, id("he_shell"), new BlockItem(shell, new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, id("wired_fuze"), new WiredFuzeItem(new Item.Properties()));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("createbigcannons", path);
    }

    public static void handleCustomExplosion(Level level, Explosion explosion) {
        explosion.explode();
        explosion.finalizeExplosion(true);
    }
}
