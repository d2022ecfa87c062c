/*
 * Names the two sides of a match and gives each side the ARGB colour used to show it.
 */
package com.daldanex.moveearth_addtional.pvp;

/** The two sides of a match, in chat red and blue. */
public enum PvpTeam {
    RED(0xFFFF5555), BLUE(0xFF5555FF);

    private final int color;

    PvpTeam(int color) {
        this.color = color;
    }

    /** ARGB. */
    public int color() {
        return color;
    }
}
