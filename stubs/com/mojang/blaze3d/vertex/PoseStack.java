// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: the stack of transforms a screen draws
// through, kept on the Java2D canvas GuiGraphics draws on.
package com.mojang.blaze3d.vertex;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Graphics2D canvas;
    private final Deque<AffineTransform> saved = new ArrayDeque<>();

    public PoseStack(Graphics2D canvas) {
        this.canvas = canvas;
    }

    public void pushPose() {
        saved.push(canvas.getTransform());
    }

    public void popPose() {
        canvas.setTransform(saved.pop());
    }

    /**
     * z is ignored because the canvas is 2D, while PoseStack also moves along z.
     */
    public void translate(float x, float y, float z) {
        canvas.translate(x, y);
    }

    public void scale(float x, float y, float z) {
        canvas.scale(x, y);
    }
}
