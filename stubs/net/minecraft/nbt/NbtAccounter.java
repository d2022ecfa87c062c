// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: the read-size budget, here never limiting.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
