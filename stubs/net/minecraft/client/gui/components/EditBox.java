// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a one-line text field. While
// focused it takes typed text at the cursor up to its maximum length, and Backspace, Delete and the
// arrow, Home and End keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void insertText(String text) {
        String inserted = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        cursor += inserted.length();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || !active) return false;
        // Any character is inserted, control characters included; the game inserts only allowed
        // chat characters and returns false for others.
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !active) return false;
        // Modifiers are ignored: Ctrl with Backspace, Delete or an arrow acts on one character
        // here, not a word as in the game, and Shift selects nothing.
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) value = value.substring(0, cursor - 1) + value.substring(cursor--);
            }
            case 261 -> {
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        boolean empty = value.isEmpty() && hint != null;
        // No cursor or selection is drawn, and text wider than the box is not scrolled or cut off
        // as in the game.
        graphics.drawString(font, empty ? hint.getString() : value, getX() + 4, getY() + (height - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0, true);
    }
}
