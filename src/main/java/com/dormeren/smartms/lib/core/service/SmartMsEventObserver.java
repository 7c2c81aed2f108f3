/*
 * Event-bus observer that routes SmartMs bus traffic to SmartMsManager and related services. Built
 * with 1 it observes BusEvent and handles it in onEvent0; built with 0 it observes MessageEvent
 * and handles it in onEvent1. BusEvent actions are mostly forwarded to
 * SmartMsManager.onMessageEvent, with batch unpacking and a device-configuration relay;
 * MessageEvent actions trigger sending a message, service initialisation, registration handling or
 * a user-activity request, and other actions are only logged.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.util.Pair;

import app.eventbus.MessageEventBusService;
import core.SdkEnvironment;
import events.BusEvent;
import app.eventbus.EventObserver;
import app.eventbus.MessageEvent;
import app.valviro.ValviRoManager;
import app.sip.request.BaseRequest;
import app.sip.request.UserActivityRequest;
import app.sip.RequestContext;
import app.sip.SipManager;

import com.dormeren.smartms.lib.core.api_ktx.hardware.events.DeviceAutoSupportConfigurationReceived;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.data.item.MessageHolder;
import com.dormeren.smartms.lib.core.data.item.api.UserActivityData;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class SmartMsEventObserver extends EventObserver {
    public final SmartMsManager manager;
    /**
     * Picks the observed event class in the constructor and the handler in onEvent; both must
     * agree for the casts in the handlers to hold.
     */
    public final int mode;

    public SmartMsEventObserver(SmartMsManager smartMsManager, int i) {
        super(i == 1 ? BusEvent.class : MessageEvent.class);
        this.mode = i;
        this.manager = smartMsManager;
    }

    private final void onEvent0(Object obj) {
        BusEvent busEvent = (BusEvent) obj;
        if (busEvent == null) {
            Logger.w(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "event is null, abort event received");
        } else if (busEvent.action == 337) {
            Object data = busEvent.data;
            if (data != null) {
                Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "Observer : MESSAGE_LIST_BATCH");
                for (Pair pair : (ArrayList<Pair>) data) {
                    int intValue;
                    // A non-Integer first throws ClassCastException and stops the rest of the
                    // batch.
                    intValue = ((Integer) pair.first).intValue();
                    Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", ConfigurationLabelHelper.getLabel("event received from batch with action = ", intValue));
                    this.manager.onMessageEvent(intValue, pair.second);
                }
            }
        } else if (busEvent.action == 342) {
            Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "HARDWARE", "Observer : DEVICE_CONFIGURATION_RECEIVED");
            // Action 342 data is a pair of strings, republished unchanged on the auto-support bus
            // with tag device.configuration.received.
            Pair pair2 = (Pair) busEvent.data;
            if (pair2 == null) {
                Logger.w(Pair.create("SmartMsManager", "onMessageEvent"), "HARDWARE", "data received is null");
                return;
            }
            autosupport.AutoSupportDevicesEventBus.INSTANCE.dispatch(new DeviceAutoSupportConfigurationReceived((String) pair2.first, (String) pair2.second, "device.configuration.received"));
        } else {
            // Every other bus action, known or not, is forwarded with its data unchanged.
            Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", ConfigurationLabelHelper.getLabel("event received with action = ", busEvent.action));
            this.manager.onMessageEvent(busEvent.action, busEvent.data);
        }
    }

    private final void onEvent1(Object obj) {
        MessageEvent messageEvent = (MessageEvent) obj;
        if (messageEvent == null) {
            Logger.w(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "event is null, abort event received");
            return;
        }
        Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", ConfigurationLabelHelper.getLabel("event received with action = ", messageEvent.action));
        Object data = messageEvent.data;
        // Action 500 data is a MessageHolder whose recipients, message, retry flag, uuid and
        // download listener go to the SmartMSSender singleton, with null as the last argument.
        if (messageEvent.action == 500) {
            if (data == null) {
                Logger.w(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "data is null, abort event received");
                return;
            }
            MessageHolder messageHolder = (MessageHolder) data;
            SmartMSSender.getInstance().sendMessage((List) messageHolder.getPhoneItemList(), (List) messageHolder.getContactItemList(), messageHolder.getMessage(), messageHolder.isRetry(), messageHolder.getUuid(), messageHolder.getAttachmentDownloadListener(), null);
        } else if (messageEvent.action == 527) {
            Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "sync data");
            this.manager.initializeLoggedInServices();
        } else if (messageEvent.action == 530) {
            Logger.d(Pair.create("SmartMsManager", "onMessageEvent"), "MESSAGE", "SW_ACCOUNT_REGISTERED");
            this.manager.onAccountRegistered();
        } else if (messageEvent.action == 536) {
            // Action 536 needs UserActivityData; a null payload is only logged.
            if (data == null) {
                Logger.w(Pair.create("SmartMsManager", "onMessageEvent"), "LONE_WORKER", "data is null, abort event received");
            } else {
                ValviRoManager.getInstance();
                Context context = SdkEnvironment.sdkState.context;
                UserActivityData userActivityData = (UserActivityData) data;
                BaseRequest request = new UserActivityRequest(context, userActivityData.getEventType(), userActivityData.getEventDate(),
                        userActivityData.getDradaVoAngularSensibility());
                Logger.i(Pair.create("ValviRoManager", "sendUserActivityRequest"), "LONE_WORKER",
                        "add UserActivity request (eventType = " + userActivityData.getEventType() + ") to SipManager");
                // A fresh random uuid identifies the request in the SipManager queue, which
                // removes requests by uuid.
                request.uuid = UUID.randomUUID().toString();
                RequestContext requestContext = new RequestContext(request, null, null);
                SipManager.getInstance().addRequest(requestContext);
            }
        }
    }

    @Override
    public void onEvent(Object obj) {
        // Mode 0 takes the MessageEvent path; every other mode takes the BusEvent path.
        switch (mode) {
            case 0:
                onEvent1(obj);
                return;
            default:
                onEvent0(obj);
                return;
        }
    }
}
