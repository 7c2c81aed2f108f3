/*
 * Handles the answer to a switch-channel confirmation dialog. A positive click stops the current
 * call and starts a session on the chosen channel, passing the given completion handler. It
 * declines the dialog itself only when that start returns false. A negative click declines the
 * dialog, which may be null. Both clicks store the checkbox state under the switch-channel
 * ask-again key.
 */
package app.util;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.ConfirmationCallback;

import app.dialog.ConfirmationDialogListener;
import preferences.PreferenceHelper;

public final class SwitchChannelDialogListener
		implements ConfirmationDialogListener {

	public final Context context;
	public final STWVCall call;
	public final long callId;
	public final boolean allowed;
	public final int channelId;
	public final String channelName;
	/**
	 * Stored as the interface type, although the constructor only accepts a CallCompletionHandler.
	 */
	public final CompletionCallback completionCallback;
	public final ConfirmationCallback dialog;

	public SwitchChannelDialogListener(final Context context, final STWVCall call, final long callId, final boolean allowed,
								final int channelId, final String channelName, final CallCompletionHandler completionCallback,
								final ConfirmationCallback dialog) {
		this.context = context;
		this.call = call;
		this.callId = callId;
		this.allowed = allowed;
		this.channelId = channelId;
		this.channelName = channelName;
		this.completionCallback = completionCallback;
		this.dialog = dialog;
	}


	@Override
	public final void onPositiveClick(final boolean isChecked) {
		STWCallManager.getInstance().stopCall(context, call);
		// When the start returns true, the dialog is left alone here; the CallCompletionHandler
		// passed in holds its own dialog reference and reports to it on completion or error.
		if (!VoipCallUtil.startChannelSession(context, callId, allowed, channelId, channelName, completionCallback) && null != dialog) {
			dialog.onConfirmed(false);
		}

		PreferenceHelper.getEditor(context).putBoolean("setting_ask_me_again_before_switch_channel", isChecked);
	}

	@Override
	public final void onNegativeClick(final boolean isChecked) {
		// Same key as the positive click, so either answer records the checkbox.
		PreferenceHelper.getEditor(context).putBoolean("setting_ask_me_again_before_switch_channel", isChecked);
		if (null != dialog) {
			dialog.onConfirmed(false);
		}
	}
}
