// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a game profile,
// an inventory, and the block it looks at (set by the host; pick follows it into physics bodies).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import dev.ryanhcode.sable.Sable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final List<ItemStack> dropped = new ArrayList<>();
    private BlockPos lookingAt;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public String getScoreboardName() {
        return profile.getName();
    }

    /** NeoForge posts a player's tick around it. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** The player uses an entity: the mods hear of it first (PlayerInteractEvent.EntityInteract), and may refuse. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        return event.isCanceled() ? event.getCancellationResult() : entity.interact(this, hand);
    }

    /** A standing player's eyes are 1.62 blocks above its feet. */
    public Vec3 getEyePosition() {
        // Fixed at 1.62; the game's eye height follows the pose, lower when crouching or swimming.
        return new Vec3(getX(), getY() + 1.62, getZ());
    }

    /** Between ticks; the stand-in's players move only on ticks. */
    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored; the game blends the previous and current positions by it.
        return getEyePosition();
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Stand-in for throwing a stack on the ground: the host keeps what the player dropped. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        dropped.add(stack);
        // Spawns no entity and returns null; the game spawns and returns the thrown item entity.
        return null;
    }

    public List<ItemStack> droppedItems() {
        return dropped;
    }

    /** Stand-in for where the player's eyes point: the world block it looks at. */
    public void lookAt(BlockPos pos) {
        lookingAt = pos;
    }

    /**
     * The block the player looks at within the distance: a physics body's block when a body covers
     * the spot (as its plot position), else the world's block; a miss when there is neither.
     */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        if (lookingAt == null || distanceToSqr(lookingAt.getX() + 0.5, lookingAt.getY() + 0.5, lookingAt.getZ() + 0.5) > distance * distance) {
            return BlockHitResult.miss(position(), Direction.UP, blockPosition());
        }
        BlockPos hit = Sable.HELPER.plotPositionAt(level(), lookingAt);
        if (hit == null && !level().getBlockState(lookingAt).isAir()) hit = lookingAt;
        return hit == null ? BlockHitResult.miss(position(), Direction.UP, lookingAt)
                : new BlockHitResult(Vec3.atCenterOf(hit), Direction.UP, hit, false);
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isCreative() {
        // This and isSpectator are always false here; the game reads both from the player's game
        // mode.
        return false;
    }

    public boolean isSpectator() {
        return false;
    }
}
