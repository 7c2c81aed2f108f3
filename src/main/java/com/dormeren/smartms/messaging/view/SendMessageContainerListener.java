/*
 * Lets one SendMessageContainerView serve as event listener, record-permission check, result
 * receiver and record-mode toggle callback, each handled by passing the stored view to a static
 * method. The class keeps no state beyond that view reference.
 */
package com.dormeren.smartms.messaging.view;

import android.os.Bundle;

import record.CanRecordCallback;
import record.ToggleModeCallback;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;
import com.dormeren.smartms.ui.view.ResultListener;

import result.ResultSource;

public final class SendMessageContainerListener implements STWEventListener, CanRecordCallback, ResultListener, ToggleModeCallback {
    public final SendMessageContainerView sendMessageContainer;

    public SendMessageContainerListener(SendMessageContainerView sendMessageContainerView) {
        this.sendMessageContainer = sendMessageContainerView;
    }

    @Override
    public final boolean canRecord() {
        // The recorder's permission answer is exactly the boolean from checkCanRecord.
        return SendMessageContainerView.checkCanRecord(this.sendMessageContainer);
    }

    @Override
    public final void onResult(ResultSource source, int resultCode, Bundle bundle) {
        // Source, result code and bundle are passed on unchanged.
        SendMessageContainerView.handleResult(this.sendMessageContainer, source, resultCode, bundle);
    }

    @Override
    public final void onToggleMode() {
        SendMessageContainerView$initRecordButton$3.toggleMode(this.sendMessageContainer);
    }

    @Override
    public final void onEvent(STWEvent event) {
        SendMessageContainerView.handleEvent(this.sendMessageContainer, event);
    }
}
