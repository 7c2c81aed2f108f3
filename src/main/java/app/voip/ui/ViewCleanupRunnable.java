/*
 * Clears a push-to-talk button's running animation, and with action 0 also cancels and drops its
 * tail-time handler. Any other action only clears the animation.
 */
package app.voip.ui;

import android.view.View;

import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

public final class ViewCleanupRunnable implements Runnable {
            public final int action;
            public final BasePushButtonView view;

            public ViewCleanupRunnable(final BasePushButtonView view, int action) {
            this.action = action;
            this.view = view;
        }

            @Override
            public final void run() {
            switch (action) {
            case 0: {
            // stops the animation and drops the tail time handler
            final BasePushButtonView pushButtonView = this.view;
            // pttButton may be null, for example before it is set up, so the animation is cleared
            // only when it exists.
            View button = pushButtonView.pttButton;
            if (button != null) {
            button.clearAnimation();
        }
            if (pushButtonView.getTailTimeHandler() != null) {
            // Passing null to removeCallbacksAndMessages removes every pending callback and
            // message on the handler, including any queued tail-time work.
            pushButtonView.getTailTimeHandler().removeCallbacksAndMessages(null);
            // The handler is nulled after it is emptied, so a later run finds no handler and skips
            // this step.
            pushButtonView.setTailTimeHandler(null);
        }
            return;
        }
            default: {
            // only stops the animation
            View button = this.view.pttButton;
            if (button != null) {
            button.clearAnimation();
        }
            return;
        }
        }
        }
        }
