package sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import settings.AppSettings;

/** The SMS sending helper singleton (SmartMSSender.sendMessage sends an SmsMessage through it). */
public final class SmsManagerHelper {
    private static SmsManagerHelper instance;

    private SmsManagerHelper() {
    }

    public static synchronized SmsManagerHelper getInstance() {
        if (instance == null) {
            instance = new SmsManagerHelper();
        }
        return instance;
    }

    /** Hands the text to the default SMS app's compose screen, unless native SMS is switched off. */
    public void sendSms(Context context, String recipientsString, String body) {
        // SMS goes through the default SMS app's compose screen, not SmsManager.
        // Recipients are joined with ";". NEW_TASK is needed because the context may not
        // be an activity.
        if (!AppSettings.getInstance(context).isNativeSmsDisabled()) {
            String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + recipientsString));
            smsIntent.putExtra("sms_body", body);
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With a default SMS app set, the intent is pinned to it. Otherwise the system
            // chooses the handler.
            if (defaultSmsPackage != null) {
                smsIntent.setPackage(defaultSmsPackage);
            }
            context.startActivity(smsIntent);
        }
    }
}
