/*
 * Contract for a call notifier. It exposes a call-state flow and a missed-call flow, cancels its
 * notification, and accepts a call given two action callbacks.
 */
package app.voip.onetoone;

import kotlinx.coroutines.flow.StateFlow;

import app.voip5.VoipActionCallback;

import android.content.Context;

public interface CallNotifier {
    StateFlow getCallStateFlow();

    StateFlow getMissedCallFlow();

    void cancelNotification(Context context);

    void acceptCall(Context context, VoipActionCallback primaryAction, VoipActionCallback secondaryAction);
}
