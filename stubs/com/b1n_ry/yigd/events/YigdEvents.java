// Stand-in for YIGD's events: a grave about to be made for a death (canceled, none is made), and a
// player's claim of a grave, which the listeners allow or refuse with setCanClaim (the owner's by
// default).
package com.b1n_ry.yigd.events;

import com.b1n_ry.yigd.components.GraveComponent;
import com.b1n_ry.yigd.data.DeathContext;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public final class YigdEvents {
    private YigdEvents() {
    }

    public static class AllowGraveGenerationEvent extends Event implements ICancellableEvent {
        private final DeathContext context;
        private final GraveComponent grave;

        public AllowGraveGenerationEvent(DeathContext context, GraveComponent grave) {
            this.context = context;
            this.grave = grave;
        }

        public DeathContext getDeathContext() {
            return context;
        }

        public GraveComponent getGrave() {
            return grave;
        }
    }

    public static class GraveClaimEvent extends Event implements ICancellableEvent {
        private final ServerPlayer player;
        private final ServerLevel level;
        private final BlockPos pos;
        private final GraveComponent grave;
        private boolean canClaim;

        public GraveClaimEvent(ServerPlayer player, ServerLevel level, BlockPos pos, GraveComponent grave) {
            this.player = player;
            this.level = level;
            this.pos = pos;
            this.grave = grave;
            this.canClaim = grave.getOwner().id().filter(player.getUUID()::equals).isPresent();
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public ServerLevel getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        public GraveComponent getGrave() {
            return grave;
        }

        public boolean canClaim() {
            return canClaim;
        }

        public void setCanClaim(boolean canClaim) {
            this.canClaim = canClaim;
        }
    }
}
