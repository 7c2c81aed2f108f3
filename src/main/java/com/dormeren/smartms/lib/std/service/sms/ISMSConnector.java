package com.dormeren.smartms.lib.std.service.sms;

import android.content.Context;

/**
 * Reads the one-time password SMS sent at sign-in.
 */
public interface ISMSConnector {

    void registerSMSObserver(Context context, OTPListener listener);

    void unregisterSMSObserver(Context context);

    /**
     * Told the body of the SMS received, a timeout or an error.
     */
    interface OTPListener {

        void onSMSReceived(String smsBody);

        void onTimeout();

        void onError();
    }
}
