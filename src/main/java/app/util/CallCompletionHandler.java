/*
 * Reacts to the outcome of launching a channel VoIP call, and to the user's answer in a
 * leave-channel confirmation dialog. When the call completes, it confirms the optional dialog with
 * true and may open the channel call activity. When launching fails, it reports the error code and
 * declines the dialog. A positive click declines the dialog, disconnects the channel session using
 * this handler's own state, and stores the checkbox state. A negative click only stores that
 * state. The dialog may be null, so every use of it is guarded.
 */
package app.util;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.ConfirmationCallback;

import app.dialog.ConfirmationDialogListener;
import preferences.PreferenceHelper;

import java.util.concurrent.atomic.AtomicLong;

public final class CallCompletionHandler implements CompletionCallback, ConfirmationDialogListener {

	// Which constructor built this handler (0, 1 or 2); the callbacks behave the same for each
	public final int variant;
	public final Context context;
	public final ConfirmationCallback dialog;
	/**
	 * When true, the call activity opens even if the call manager allows multi-channel.
	 */
	public final boolean forceMessage;
	/**
	 * Channel call id, passed as its decimal string when opening the call activity, e.g. 42
	 * becomes "42".
	 */
	public final long callId;


	public CallCompletionHandler(final Context context, final ConfirmationCallback dialog, final boolean forceMessage, final long callId) {
		this.variant = 0;
		this.context = context;
		this.dialog = dialog;
		this.forceMessage = forceMessage;
		this.callId = callId;
	}

	public CallCompletionHandler(final ConfirmationCallback dialog, final Context context, final boolean forceMessage, final long callId) {
		this.variant = 1;
		this.dialog = dialog;
		this.context = context;
		this.forceMessage = forceMessage;
		this.callId = callId;
	}

	public CallCompletionHandler(final ConfirmationCallback dialog, final Context context, final long callId, final boolean forceMessage) {
		this.variant = 2;
		this.dialog = dialog;
		this.context = context;
		this.callId = callId;
		this.forceMessage = forceMessage;
	}

	@Override
	public void onCompletion(final STWVCall call) {
		// Only a completed call confirms with true; the error and positive-click paths report
		// false.
		if (null != dialog) {
			dialog.onConfirmed(true);
		}
		STWCallManager callManager = STWCallManager.getInstance();

		// With multi-channel allowed and forceMessage false, nothing is opened; if either
		// multi-channel is disallowed or forceMessage is true, the activity starts.
		if (!callManager.isMultiChannelAllowed(context) || forceMessage) {
			VoipCallUtil.startChannelCallActivity(context, String.valueOf(callId));
		}
	}

	@Override
	public void onError(final CallError error) {
		// The error code is reported before the dialog is touched, so failure handling still runs
		// when there is no dialog.
		VoipCallUtil.handleLaunchVoIPCallFailed(((CallError) error).getCode(), context);
		if (null != dialog) {
			dialog.onConfirmed(false);
		}
	}

	@Override
	public void onPositiveClick(boolean isChecked) {
		if (null != dialog) {
			dialog.onConfirmed(false);
		}
		// Receives the same dialog, forceMessage flag and call id that this handler was built
		// with.
		VoipCallUtil.disconnectChannelSession(context, dialog, forceMessage, callId);
		// Both buttons write the checkbox state under the same leave-channel key.
		PreferenceHelper.getEditor(context).putBoolean("setting_ask_me_again_before_leave_channel", isChecked);
	}

	@Override
	public void onNegativeClick(boolean isChecked) {
		// A negative click only records the preference; the dialog is not notified.
		PreferenceHelper.getEditor(context).putBoolean("setting_ask_me_again_before_leave_channel", isChecked);
		AtomicLong lastActionTime = VoipCallUtil.lastActionTime;
	}
}
