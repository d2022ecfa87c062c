// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Holder.direct gives unregistered holders, unlike Minecraft's registry references.
     */
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("ui.button.click")));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.bass")));
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent(ResourceLocation.withDefaultNamespace("block.beacon.activate"));
    public static final SoundEvent BEACON_POWER_SELECT = new SoundEvent(ResourceLocation.withDefaultNamespace("block.beacon.power_select"));

    private SoundEvents() {
    }
}
