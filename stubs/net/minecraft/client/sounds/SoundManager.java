// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: the local client has no audio
// device, so there is nothing to play a sound on.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {
    }
}
