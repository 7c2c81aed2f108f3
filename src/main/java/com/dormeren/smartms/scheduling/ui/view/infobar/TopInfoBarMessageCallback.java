package com.dormeren.smartms.scheduling.ui.view.infobar;

import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

import device2.DeviceStateHolder;
import com.dormeren.smartms.lib.core.network.voip.AbstractVoipCall;
import form.widget.AlertIntentFactory;
import voip.BeaconScanner;

/**
 * Handler callback whose index chooses the target type: 0 forwards to a TopInfoBar, any other
 * value treats target as an AbstractVoipCall.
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
        switch (index) {
            case 0:
                return TopInfoBar.dispatchMessage((TopInfoBar) target, message);
            default:
                final AbstractVoipCall abstractVoipCall = (AbstractVoipCall) target;
                Iterator<BeaconScanner> iterator = abstractVoipCall.holders.iterator();
                while (iterator.hasNext()) {
                    BeaconScanner beaconScanner = iterator.next();
                    // Only unreleased scanners still waiting for an event are reset and notified;
                    // each is handled at most once because needsEvent is cleared.
                    if (!beaconScanner.released && beaconScanner.needsEvent) {

                        final AlertIntentFactory oldState = beaconScanner.stateHolder.build();
                        // The old state is built before being replaced so the listener receives
                        // the state that was current before the reset.
                        beaconScanner.stateHolder = new DeviceStateHolder(11);
                        beaconScanner.needsEvent = false;

                        abstractVoipCall.finishedEvent.invoke(beaconScanner.listener, oldState);
                    }
                    // Stops early when a new message 0 is queued, leaving the remaining scanners
                    // for that later dispatch.
                    if (abstractVoipCall.handlerWrapper.handler.hasMessages(0)) {
                        break;
                    }
                }
                return true;
        }
    }
}
