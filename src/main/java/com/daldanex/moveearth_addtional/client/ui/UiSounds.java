/*
 * Plays the two interface sounds of the mod's screens through the sound manager. It remembers the
 * last hovered control, so the hover sound plays once per control rather than every frame.
 */
package com.daldanex.moveearth_addtional.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** 画面操作の効果音。ホバーは控えめな高い音、クリックは通常のボタン音。 */
@OnlyIn(Dist.CLIENT)
public final class UiSounds {
    private static MoveEarthUi.Rect lastHovered;

    private UiSounds() {
    }

    /**
     * Called every frame the control is hovered; only the first frame on a new control plays, so
     * resting the mouse on it stays quiet.
     */
    public static void hoveredControl(MoveEarthUi.Rect area) {
        // Compared by record equality, so a control whose rect is rebuilt each frame at the same
        // coordinates still counts as the same control.
        if (area.equals(lastHovered)) return;
        lastHovered = area;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.8F, 0.15F));
    }

    public static void click() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F, 0.6F));
    }
}
