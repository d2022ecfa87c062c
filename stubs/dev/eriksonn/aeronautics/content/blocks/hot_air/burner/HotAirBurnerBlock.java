// Stand-in for Create Aeronautics' hot air burner: the controller of the balloon whose hull stands over
// it. Its block entity assembles the balloon on its first tick and ticks it.
package dev.eriksonn.aeronautics.content.blocks.hot_air.burner;

import dev.eriksonn.aeronautics.Aeronautics;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class HotAirBurnerBlock extends Block implements EntityBlock {
    public HotAirBurnerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Burner(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (tickLevel, pos, tickState, entity) -> ((Burner) entity).tick();
    }

    public static class Burner extends BlockEntity {
        private ServerBalloon balloon;

        public Burner(BlockPos pos, BlockState state) {
            // The block entity type is null here; the mod passes its registered burner type.
            super(null, pos, state);
        }

        public ServerBalloon getBalloon() {
            return balloon;
        }

        void tick() {
            if (balloon == null) {
                balloon = new ServerBalloon(getLevel(), getBlockPos());
                Aeronautics.BALLOONS.add(balloon);
            }
            balloon.tick();
        }
    }
}
