// Stand-in for Minecraft's net.minecraft.world.entity.Entity: an entity of a type in a level, with its
// UUID, its position, whether it sneaks, the persistent data mods keep on it, whether it was removed
// and NeoForge's invulnerability check.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private float yRot;
    private float xRot;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private static int lastId;
    private final int id = ++lastId;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Which way it faces, in degrees: 0 faces +Z. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** How far it looks up or down, in degrees: positive looks down. */
    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Stand-in only: the entity is now in another level (a teleport between dimensions). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** NeoForge's data a mod keeps on the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** One game tick of this entity. */
    public void tick() {
        tickCount++;
        baseTick();
    }

    public void baseTick() {
    }

    /** An entity with no way of taking damage takes none. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** A player uses the entity: nothing, unless the kind of entity says otherwise. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** The entity's number in its session, which players' clients know it by. */
    public int getId() {
        return id;
    }

    /** Standing in water: the block at its feet holds water. */
    public boolean isInWater() {
        // Read from the block at the feet on each call, whereas Minecraft's flag is updated once a
        // tick from the fluids touching the whole bounding box.
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    /** Nothing is invulnerable of itself here; NeoForge lets the mods decide through the event. */
    public boolean isInvulnerableTo(DamageSource source) {
        // The event starts from false here, whereas Minecraft first counts a removed entity, or
        // one flagged invulnerable, as invulnerable.
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, false)).isInvulnerable();
    }
}
