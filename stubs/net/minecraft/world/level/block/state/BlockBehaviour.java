// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour: what a kind of block
// does when a player uses it, and the properties it is made with (how long it takes to break, and
// whether placing another block replaces it).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    private final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** Using the block with an empty hand: nothing, unless the block says otherwise. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    /** A block tick scheduled for this block came due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos) {
    }

    /** A block event queued for this block (a piston's move); true when it did something. */
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int type, int param) {
        return false;
    }

    /** Stand-in for a neighbour update: the redstone signal into the block changed. */
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
    }

    // The game's block state class is nested here and calls the protected member itself; the
    // stand-in's BlockState has its own file and calls it through this.
    final InteractionResult useWithoutItem(BlockState state, Level level, Player player, BlockHitResult hitResult) {
        return useWithoutItem(state, level, hitResult.getBlockPos(), player, hitResult);
    }

    public static class Properties {
        private float destroyTime;
        private boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        /** Seconds of hand breaking, roughly; -1 is unbreakable. */
        public Properties strength(float destroyTime) {
            // Only the break time is kept here; Minecraft's strength(float) also sets the
            // explosion resistance to the same value.
            this.destroyTime = destroyTime;
            return this;
        }

        /** The stand-in's blasts weigh no resistance: they spare the unbreakable blocks alone. */
        public Properties strength(float destroyTime, float explosionResistance) {
            return strength(destroyTime);
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        float destroyTime() {
            return destroyTime;
        }

        boolean isReplaceable() {
            return replaceable;
        }
    }
}
