// Stand-in for Minecraft's net.minecraft.nbt.Tag: the NBT tag types with their binary form, written
// from the mod's callers for the stand-in host.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in {@code contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    String getAsString();

    static Tag read(byte id, DataInput in) throws IOException {
        return switch (id) {
            case TAG_COMPOUND -> CompoundTag.read(in);
            case TAG_LIST -> ListTag.read(in);
            default -> ValueTag.read(id, in);
        };
    }
}
