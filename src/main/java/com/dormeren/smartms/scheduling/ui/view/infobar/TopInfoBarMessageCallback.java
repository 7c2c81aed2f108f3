package com.dormeren.smartms.scheduling.ui.view.infobar;

import android.os.Handler;
import android.os.Message;


/**
 * Handler callback that forwards the info bar's messages to its TopInfoBar (index 0, the only one
 * built).
 */
public final class TopInfoBarMessageCallback implements Handler.Callback {
    public final int index;
    public final Object target;

    public TopInfoBarMessageCallback(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return TopInfoBar.dispatchMessage((TopInfoBar) target, message);
    }
}
