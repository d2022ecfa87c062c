/*
 * An EditBox that draws itself in the MoveEarthUi style instead of the vanilla look. It uses a
 * dark fill, a border in the focus colour while focused, hint text while empty, and a
 * right-anchored view of the value with a thin bar after it. Only renderWidget is replaced;
 * editing itself stays with EditBox.
 */
package com.daldanex.moveearth_addtional.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** MoveEarthUi の見た目の一行入力欄。入力中は枠が画面の強調色になる。 */
@OnlyIn(Dist.CLIENT)
public class MoveEarthTextField extends EditBox {
    private final Font font;
    /**
     * Kept here because renderWidget draws the hint itself; setHint still passes it on to EditBox
     * as well.
     */
    private Component hint;
    private int focusBorder = MoveEarthUi.TEXT;

    public MoveEarthTextField(Font font, MoveEarthUi.Rect area, Component message) {
        super(font, area.x(), area.y(), area.width(), area.height(), message);
        this.font = font;
    }

    /**
     * Returns this so it can be chained right after construction.
     */
    public MoveEarthTextField focusBorder(int color) {
        this.focusBorder = color;
        return this;
    }

    @Override
    public void setHint(Component hint) {
        super.setHint(hint);
        this.hint = hint;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MoveEarthUi.Rect area = new MoveEarthUi.Rect(getX(), getY(), getWidth(), getHeight());
        graphics.fill(area.x(), area.y(), area.right(), area.bottom(), 0xFF0B1016);
        MoveEarthUi.drawBorder(graphics, area, isFocused() ? focusBorder : MoveEarthUi.EDGE);
        // Centres 8-px-high text vertically in the box.
        int textY = area.y() + (area.height() - 8) / 2;
        if (getValue().isEmpty() && hint != null) {
            graphics.drawString(font, hint.getString(), area.x() + 6, textY, 0xFF5B6675, false);
        }
        // The end of a long value stays in view, where the typing happens.
        String shown = getValue();
        while (font.width(shown) > area.width() - 14) shown = shown.substring(1);
        // Characters are dropped from the front until the rest fits in the width minus 14 px.
        // drawString returns the x just past the text, and a 1-px bar 10 px tall is drawn there
        // while focused.
        int end = graphics.drawString(font, shown, area.x() + 6, textY, MoveEarthUi.TEXT, false);
        if (isFocused()) graphics.fill(end + 1, textY - 1, end + 2, textY + 9, focusBorder);
    }
}
