/*
 * While the client has a killcam packet naming a killer, two viewport handlers take over the
 * camera. The angle handler aims at a target point and eases the stored yaw and pitch toward it
 * frame by frame. The FOV handler narrows the view as the killcam progresses and the target gets
 * farther away. Both handlers get their point from target(), which prefers the live killer's eyes,
 * then the last seen point, then the packet's coordinates. start() resets the shared state, so the
 * next angle event seeds from the game's own angles.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** キルカム中、カメラを殺害者へ滑らかに向け続け、距離に応じてズームする。 */
@EventBusSubscriber(modid = "moveearth_addtional", value = Dist.CLIENT)
public final class PvpDeathCam {

    /**
     * Exponential follow rate per second: a frame of 1/60 s closes 1 - e^-0.1, about 9.5%, of the
     * remaining angle gap.
     */
    private static final double FOLLOW_RATE = 6.0;
    /**
     * Largest FOV reduction; full zoom multiplies FOV by 0.65.
     */
    private static final double MAX_ZOOM = 0.35;
    /**
     * Distance in blocks at and beyond which the zoom reaches MAX_ZOOM.
     */
    private static final double FULL_ZOOM_DISTANCE = 48.0;
    /**
     * False until the first angle event after start(), which copies the game's current angles so
     * easing begins from where the camera already points.
     */
    private static boolean tracking;
    private static float yaw;
    private static float pitch;
    private static long lastNanos;
    /**
     * Last known killer eye position, held so the camera stays put if the killer vanishes or dies.
     */
    private static Vec3 lastTarget;

    private PvpDeathCam() {}

    static void start() {
        tracking = false;
        lastTarget = null;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        S2C_PvpKillcamPacket killcam = PvpClientState.killcam();
        if (killcam == null || !killcam.hasKiller()) return;
        Vec3 eye = event.getCamera().getPosition();
        Vec3 target = target(killcam, (float) event.getPartialTick());
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        // atan2 measures from +X while Minecraft yaw 0 faces +Z, hence the -90; a target straight
        // along +Z gives atan2 = 90, so the yaw is 0.
        float wantYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Negated because Minecraft pitch is negative when looking up.
        float wantPitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
        long now = System.nanoTime();
        if (!tracking) {
            yaw = event.getYaw();
            pitch = event.getPitch();
            lastNanos = now;
            tracking = true;
        }
        // Frame time is capped at 0.1 s so a stall turns the camera by at most about 45% instead
        // of snapping.
        double seconds = Mth.clamp((now - lastNanos) / 1_000_000_000.0, 0.0, 0.1);
        lastNanos = now;
        float follow = (float) (1.0 - Math.exp(-seconds * FOLLOW_RATE));
        // wrapDegrees takes the short way round: going from 170 toward -170 moves by +20, not
        // -340.
        yaw += Mth.wrapDegrees(wantYaw - yaw) * follow;
        pitch += (wantPitch - pitch) * follow;
        event.setYaw(yaw);
        event.setPitch(Mth.clamp(pitch, -90.0F, 90.0F));
        event.setRoll(0.0F);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        S2C_PvpKillcamPacket killcam = PvpClientState.killcam();
        if (killcam == null || !killcam.hasKiller()) return;
        Vec3 eye = event.getCamera().getPosition();
        double distance = target(killcam, (float) event.getPartialTick()).distanceTo(eye);
        float progress = PvpClientState.killcamProgress((float) event.getPartialTick());
        // Cubic ease-out reaching 1 at 35% progress; progress 0.175 gives 1 - 0.5^3 = 0.875.
        double ease = 1.0 - Math.pow(1.0 - Math.min(1.0, progress / 0.35), 3.0);
        // With full ease and the killer 24 blocks away, zoom = 1 - 0.35 * 0.5 = 0.825 of the
        // normal FOV.
        double zoom = 1.0 - MAX_ZOOM * ease * Mth.clamp(distance / FULL_ZOOM_DISTANCE, 0.0, 1.0);
        event.setFOV(event.getFOV() * zoom);
    }

    /**
     * Updates lastTarget on every successful lookup, so the fallback always holds the most recent
     * valid position.
     */
    private static Vec3 target(
            S2C_PvpKillcamPacket killcam, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (killcam.hasKiller() && minecraft.level != null) {
            Player killer = minecraft.level.getPlayerByUUID(killcam.killerId());
            if (killer != null && !killer.isSpectator() && killer.isAlive()) {
                lastTarget = killer.getEyePosition(partialTick);
                return lastTarget;
            }
        }
        if (lastTarget != null) return lastTarget;
        return new Vec3(killcam.x(), killcam.y(), killcam.z());
    }
}
