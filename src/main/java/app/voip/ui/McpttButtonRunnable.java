/*
 * Runs on the main thread to refresh an MCPTT button's instant replay visibility. Both values of
 * action lead to the same call, so action does not change what happens.
 */
package app.voip.ui;

import com.dormeren.smartms.ui.view.voip.McpttPushButton;

public final class McpttButtonRunnable implements Runnable {
            public final int action;
            public final McpttPushButton button;

            public McpttButtonRunnable(final McpttPushButton button, int action) {
            this.action = action;
            this.button = button;
        }

            @Override
            public final void run() {
            switch (action) {
            case 0:
            // Action 0 and every other action both end up here, in updateInstantReplayVisibility.
            this.button.updateInstantReplayVisibility();
            return;
            default:
            this.button.updateInstantReplayVisibility();
            return;
        }
        }
        }
