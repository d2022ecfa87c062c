package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.network.s2c.other.S2C_DetectorStatePacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client-bound payloads reach the screens here, on the client's game thread. */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandler {
    private ClientPacketHandler() {
    }

    /** An opening state brings the screen up; any other updates the open one, or is dropped when it was closed. */
    public static void handleDetectorState(S2C_DetectorStatePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (packet.open()) {
            minecraft.setScreen(new PlayerDetectorScreen(packet));
        } else if (minecraft.screen instanceof PlayerDetectorScreen screen) {
            screen.update(packet);
        }
    }
}
