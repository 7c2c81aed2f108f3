/*
 * Dialog click handler that logs continuing past a warning. It then starts a channel session
 * through VoipCallUtil with the context, id, video flag, mode, number and completion callback
 * captured at construction.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.ConfirmationCallback;

public final class VoipCallClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtil", "startVoipChannel"), "VOIP",
                "ignore warning : continue channel connect action");
        // The which argument is not checked, so any button this handles starts the session. Only a
        // false return is reported, as onConfirmed(false); success reports nothing here, and with
        // a null resultListener a failure goes unreported.
        if (!VoipCallUtil.startChannelSession(this.context, this.id, this.video, this.mode, this.number, this.completionCallback)) {
            if (this.resultListener != null) {
                this.resultListener.onConfirmed(false);
            }
        }

    }

    public VoipCallClickListener(Context context, long id, boolean video, int mode, String number, CallCompletionHandler completionCallback, ConfirmationCallback resultListener) {
        this.context = context;
        this.id = id;
        this.video = video;
        this.mode = mode;
        this.number = number;
        this.completionCallback = completionCallback;
        this.resultListener = resultListener;
    }

    public final Context context;
    public final long id;
    public final boolean video;
    public final int mode;

    public final String number;
    public final CompletionCallback completionCallback;
    public final ConfirmationCallback resultListener;
}
