// Stand-in for NeoForge's PistonEvent: a piston about to move (Pre); canceled, it does not.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;

    /**
     * No move type is kept, while NeoForge's event tells through getPistonMoveType whether the
     * piston extends or retracts.
     */
    protected PistonEvent(Level level, BlockPos pos, Direction direction) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction) {
            super(level, pos, direction);
        }
    }
}
