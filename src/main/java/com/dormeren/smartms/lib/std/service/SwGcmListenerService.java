/*
 * Receives Firebase Cloud Messaging messages and token refreshes, and forwards both to the push
 * registrator held in the shared PushRegistratorHolder singleton. If no registrator has been
 * stored there yet, messages and tokens are logged and then dropped.
 */
package com.dormeren.smartms.lib.std.service;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import app.sms.PushRegistratorHolder;
import com.dormeren.smartms.lib.std.logger.Logger;
import com.dormeren.smartms.lib.template.push.IPushRegistrator;

import java.util.Map;

public class SwGcmListenerService extends FirebaseMessagingService {

    private static final String CLASS_NAME = "SwGcmListenerService";
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Logger.info(CLASS_NAME, "GCM received");
        Map<String, String> data = message.getData();
        // Messages without data entries are not forwarded, so the registrator only ever sees
        // non-empty maps.
        if (!data.isEmpty()) {
            IPushRegistrator pushRegistrator = PushRegistratorHolder.INSTANCE.pushRegistrator;
            if (pushRegistrator != null) {
                pushRegistrator.onMessageReceived(SwGcmListenerService.this, data);
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        Logger.info(CLASS_NAME, "GCM Registration Token received");
        IPushRegistrator pushRegistrator = PushRegistratorHolder.INSTANCE.pushRegistrator;
        if (pushRegistrator != null) {
            // The service itself is passed as the context, so the registrator can use it while the
            // service is running.
            pushRegistrator.onNewToken(this, newToken);
        }
    }
}
