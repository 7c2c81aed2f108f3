/*
 * Receives SMS Retriever broadcasts and passes the outcome to one optional OTP listener. It
 * accepts only the SMS-retrieved action and reads a Status from the extras. Missing extras or
 * status lead to onError, a SUCCESS status hands over the message text, and a TIMEOUT status leads
 * to onTimeout. With no listener set, each outcome is only logged or ignored.
 */
package com.dormeren.smartms.lib.std.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.dormeren.smartms.lib.std.logger.Logger;
import com.dormeren.smartms.lib.std.service.sms.ISMSConnector;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    private static final String CLASS_NAME = "SMSBroadcastReceiver";
    private ISMSConnector.OTPListener mOTPListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle extras;
        String otp;

        // Intents with any other action, or no action, return without a callback.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            extras = intent.getExtras();
            if (extras == null) {
                if (mOTPListener != null) {
                    mOTPListener.onError();
                }
                return;
            }


            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null) {
                if (mOTPListener != null) {
                    mOTPListener.onError();
                }
                return;
            }
            // Status codes other than SUCCESS and TIMEOUT match no case, so nothing is called for
            // them.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    Logger.info(CLASS_NAME, "received provisioning sms ");
                    // Get SMS message contents
                    otp = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (mOTPListener != null) {
                        mOTPListener.onSMSReceived(otp);
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    Logger.info(CLASS_NAME, "Timeout ");
                    if (mOTPListener != null) {
                        mOTPListener.onTimeout();
                    }
                    break;
            }
        }
    }

    /**
     * It may be called at any time, and the next broadcast uses the listener set last; null turns
     * off all callbacks.
     */
    public void setOTPListener(ISMSConnector.OTPListener a_OTPListener) {
        this.mOTPListener = a_OTPListener;
    }
}
