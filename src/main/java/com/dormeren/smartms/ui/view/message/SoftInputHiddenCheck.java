package com.dormeren.smartms.ui.view.message;

import app.ui.listener.InputVisibleListener;

/**
 * Posted by MessageContainerLayout after a size change: once the layout is back to (at least) the
 * height it first measured, the soft keyboard has been hidden and the listener is told.
 */
public final class SoftInputHiddenCheck implements Runnable {
    public final int height;
    public final MessageContainerLayout layout;

    public SoftInputHiddenCheck(int height, MessageContainerLayout layout) {
        this.height = height;
        this.layout = layout;
    }

    @Override
    public void run() {
        InputVisibleListener listener = layout.getOnInputVisibleListener();
        if (listener != null && height >= layout.getOriginalHeight()) {
            listener.onSoftInputHidden();
        }
    }
}
