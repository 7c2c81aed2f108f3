/*
 * When run, starts an outgoing push-to-talk call for the view's group and member lists after first
 * marking a long press as pending.
 */
package app.voip.ui;

import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

public final class TailTimeRunnable implements Runnable {
            public final BasePushButtonView view;

            public TailTimeRunnable(final BasePushButtonView view) {
            this.view = view;
        }

            @Override
            public final void run() {
            final BasePushButtonView pushButtonView = this.view;
            // The flag is set before the call starts, so it is already true by the time
            // startOutgoingPttCall runs.
            pushButtonView.pendingLongPress = true;
            BasePushButtonView.startOutgoingPttCall(pushButtonView.getContext(), pushButtonView.groupList, pushButtonView.memberList, false, true, false);
        }
        }
