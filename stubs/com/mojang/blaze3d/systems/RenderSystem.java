// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: render state. The stand-in's drawing
// (Java2D) always blends by alpha, so turning blending on or off changes nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
