package com.daldanex.moveearth_addtional.client.ui;

/**
 * 付けた画面を開いている間はチャット欄を重ねて描かない、という目印。
 * Screens with their own toasts implement it so chat lines do not cover them.
 */
public interface SuppressesChatOverlay {
}
