/*
 * Touch gesture states. The pinch listener sets ZOOM when a pinch starts and NONE when it ends.
 */
package com.dormeren.smartms.ui.view;

public enum TouchState {
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM;
}
