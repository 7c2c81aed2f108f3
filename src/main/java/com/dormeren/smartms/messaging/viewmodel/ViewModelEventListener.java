package com.dormeren.smartms.messaging.viewmodel;

import androidx.lifecycle.ViewModel;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;

/**
 * Event listener that routes each STWEvent to one of two view models held under the shared ViewModel
 * type.
 */
public final class ViewModelEventListener implements STWEventListener {
    // Selects which target onEvent() dispatches to.
    public final int kind;
    public final ViewModel target;

    public ViewModelEventListener(ViewModel viewModel, int i) {
        this.kind = i;
        this.target = viewModel;
    }

    @Override // com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
    public final void onEvent(STWEvent event) {
        int i = this.kind;
        ViewModel viewModel = this.target;
        // Kind 0 requires the target to be a MessageActivityViewModel, and every other kind
        // requires a ThreadViewModel. A mismatch throws ClassCastException when an event arrives,
        // not at construction.
        switch (i) {
            case 0:
                MessageActivityViewModel.onEventReceived((MessageActivityViewModel) viewModel, event);
                return;
            default:
                ThreadViewModel.onThreadEvent((ThreadViewModel) viewModel, event);
                return;
        }
    }
}
