/*
 * Opens the instant replay detail dialog for the button's call when the button is clicked. A
 * disabled button only logs the click. Otherwise the dialog opens only when the current activity
 * is a FragmentActivity and the button's sessionId resolves to a live call. The dialog gets that
 * call's session ID under "SESSION_ID".
 */
package app.voip.ui;

import app.settings.InstantReplayDetailFragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

public final class InstantReplayClickListener implements View.OnClickListener {
            public final BasePushButtonView view;

            public InstantReplayClickListener(final BasePushButtonView view) {
            this.view = view;
        }

            @Override
            public final void onClick(View view) {
            final STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
            String message = "Click on Instant Replay Button";
            logger.i(Pair.create("BasePushButtonView", "initEvent"), "VOIP|VOIP_Walkie_Talkie", message);
            final BasePushButtonView pushButtonView = this.view;
            // The enabled check reads pushButton, the view's inner button, not the clicked view
            // passed as the argument.
            if (!pushButtonView.pushButton.isEnabled()) {
            String message2 = " Instant Replay Button not enable";
            logger.i(Pair.create("BasePushButtonView", "initEvent"), "VOIP|VOIP_Walkie_Talkie", message2);
        } else if (MainApplication.getInstance().getCurrentActivity() != null
                && MainApplication.getInstance().getCurrentActivity() instanceof FragmentActivity) {
            // The cast cannot fail here because the condition above already checked the activity
            // with instanceof.
            FragmentManager fragmentManager = ((FragmentActivity) MainApplication.getInstance().getCurrentActivity()).getSupportFragmentManager();
            Bundle bundle = new Bundle();
            // If no call matches sessionId, the bundle is dropped and no dialog appears, with
            // nothing logged.
            STWVCall call = STWCallManager.getInstance().getCallWithID(pushButtonView.sessionId);
            if (call != null) {
            // Stores the session ID reported by the call object itself, not the view's sessionId
            // field used for the lookup.
            bundle.putString("SESSION_ID", call.getSessionID());
            InstantReplayDetailFragment fragment = new InstantReplayDetailFragment();
            fragment.setArguments(bundle);
            fragment.show(fragmentManager, "InstantReplayDetailFragment");
        }
        }
        }
        }
