/*
 * Refreshes a push button's instant replay button when run. Action 0 and every other value call
 * the same method, so action has no effect.
 */
package app.voip.ui;

import com.dormeren.smartms.ui.view.voip.PushButtonView;

public final class PushButtonRunnable implements Runnable {
            public final int action;
            public final PushButtonView button;

            public PushButtonRunnable(final PushButtonView button, int action) {
            this.action = action;
            this.button = button;
        }

            @Override
            public final void run() {
            switch (action) {
            case 0:
            // Same call as the default branch below; the switch does not change the result.
            this.button.updateInstantReplayButton();
            return;
            default:
            this.button.updateInstantReplayButton();
            return;
        }
        }
        }
