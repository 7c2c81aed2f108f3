package app.voip.onetoone;

import Fn.s0_2;

import app.voip5.VoipActionCallback;

import android.content.Context;

/**
 * Source of call state and missed-call flows plus control over the call notification.
 */
public interface CallNotifier {
    s0_2 getCallStateFlow();

    s0_2 getMissedCallFlow();

    void cancelNotification(Context context);

    void showNotification(Context context, VoipActionCallback primaryAction, VoipActionCallback secondaryAction);
}
