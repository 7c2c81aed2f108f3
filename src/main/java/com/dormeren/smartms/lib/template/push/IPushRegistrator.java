package com.dormeren.smartms.lib.template.push;

import android.content.Context;

import java.util.Map;

/**
 * The IPushRegistrator interface
 */
public interface IPushRegistrator {

    /**
     * Call when token update
     *
     * @param context         the app context
     * @param registrationKey the key
     */

    void onNewToken(Context context, String registrationKey);

    /**
     * Callback for push notification response
     *
     * @param context the app context
     * @param payload the data payload
     */
    void onMessageReceived(Context context, Map<String, String> payload);

}
