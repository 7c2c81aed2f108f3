/*
 * Reacts to call-layer events by refreshing an MCPTT button's instant replay visibility on the
 * main thread. With action 0 every event triggers a refresh. With any other action the event must
 * be a BurstRecordedChanged whose session ID equals that of the button's call.
 */
package app.voip.ui;

import android.os.Handler;
import android.os.Looper;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api_ktx.call.events.MediaCallEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.voip.McpttPushButton;

import java.util.Objects;

public final class McpttButtonEventListener implements STWEventListener {
            /**
             * Chooses the branch in onEvent: 0 refreshes on every event; any other value filters
             * by session.
             */
            public final int action;
            public final McpttPushButton button;

            public McpttButtonEventListener(McpttPushButton button, int action) {
            this.action = action;
            this.button = button;
        }

            @Override
            public final void onEvent(STWEvent event) {
            final McpttPushButton mcpttButton = this.button;
            switch (action) {
            case 0: {
            // Posting to the main looper keeps the view update on the UI thread, since onEvent may
            // run on another thread.
            new Handler(Looper.getMainLooper()).post(new McpttButtonRunnable(mcpttButton, 0));
            return;
        }
            default: {
            // refreshes only when the recorded burst belongs to this button's call
            STWCallManager mgr = STWCallManager.getInstance();
            // A missing call, or a call with a null session ID, ends the event silently.
            STWVCall call = mgr.getCallWithID(mcpttButton.sessionId);
            if (call != null) {
            if (call.getSessionID() != null) {
            // Precondition: with a non-zero action, every event passed in must be a
            // BurstRecordedChanged, or the cast throws. Objects.equals makes a null event session
            // ID a mismatch rather than an exception.
            if (Objects.equals(((MediaCallEvent.BurstRecordedChanged) event).getSessionId(), call.getSessionID())) {
            Handler h = new Handler(Looper.getMainLooper());
            Runnable r = new McpttButtonRunnable(mcpttButton, 1);
            h.post(r);
        }
        }
        }
            return;
        }
        }
        }
        }
