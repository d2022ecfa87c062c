// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a chest's rows of nine slots. (The
// player inventory slots the game adds after them are left out: nothing here moves items.)
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    public ChestMenu(Container container, int rows) {
        this.rows = rows;
        // Unchecked here; the game rejects a container smaller than rows times nine.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) addSlot(new Slot(container, row * 9 + column, 8 + column * 18, 18 + row * 18));
        }
    }

    public int getRowCount() {
        return rows;
    }
}
