// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ItemFrame: a frame on a block, which a
// hit knocks off.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends BlockAttachedEntity {
    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Its own method, as in the game, so hooks on item frames find it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Always breaks the frame; the game first knocks out a held item.
        return super.hurt(source, amount);
    }
}
