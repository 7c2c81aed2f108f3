/*
 * Result callback for a message's attachment-path update: success and error take the same path,
 * logging the outcome and dispatching an EmergencyLocationReceived event with the message id on
 * EmergencyEventBus, so listeners are told either way.
 */
package com.dormeren.smartms.lib.core.service;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.logger.Logger;

import emergency3.EmergencyEventBus;

public final class AttachmentPathCallback implements STWOperationCallback {
    public final BaseMessage message;

    public AttachmentPathCallback(BaseMessage baseMessage) {
        this.message = baseMessage;
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "updateAttachmentPath => onError ");
        // getId() must hold a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException before any event is dispatched.
        EmergencyEvents.EmergencyLocationReceived received = new EmergencyEvents.EmergencyLocationReceived(Integer.parseInt(this.message.getId()));
        EmergencyEventBus.INSTANCE.dispatchEvent(received);
    }

    @Override
    public void onSuccess() {
        Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "updateAttachmentPath => onSuccess ");
        EmergencyEvents.EmergencyLocationReceived received = new EmergencyEvents.EmergencyLocationReceived(Integer.parseInt(this.message.getId()));
        EmergencyEventBus.INSTANCE.dispatchEvent(received);
    }
}
