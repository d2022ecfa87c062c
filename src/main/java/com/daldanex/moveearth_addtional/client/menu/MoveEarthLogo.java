/*
 * Holds the fixed 1024 by 190 pixel logo size as constants.
 */
package com.daldanex.moveearth_addtional.client.menu;

public final class MoveEarthLogo {
    public static final int WIDTH = 1024;
    public static final int HEIGHT = 190;

    private MoveEarthLogo() {
    }
}
