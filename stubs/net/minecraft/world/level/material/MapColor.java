// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: the colour a block shows on maps,
// by its id. The stand-in host's blocks show as nothing, stone or water.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0x000000);
    /**
     * Minecraft numbers stone 11 and water 12; here they are 1 and 2.
     */
    public static final MapColor STONE = new MapColor(1, 0x707070);
    public static final MapColor WATER = new MapColor(2, 0x4040FF);
    private static final MapColor[] BY_ID = {NONE, STONE, WATER};

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** An unknown id shows as nothing. */
    public static MapColor byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
    }
}
