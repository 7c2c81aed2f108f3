package headset;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.voip.VoipWalkieTalkieInfoTextView;

import java.util.ArrayList;

/**
 * Applies, on the main thread, the display the walkie-talkie info view's 2-second timer
 * (DelayedActionTask) has just switched to (kind 13, the only kind built):
 * <ul>
 * <li>0: the stored instant info, contactName and messageInfo (what setInfos priority 0 writes
 * directly while 0 is shown);</li>
 * <li>1: the next queued delayed info (setInfos priority 1 adds (name, info) pairs to infoQueue),
 * taken off the queue as it is shown. With nothing left in the queue the view goes back to
 * display 0 and the timer is stopped: setInfos restarts it for the next delayed info, since it
 * only does so while display 0 is on screen.</li>
 * </ul>
 */
public final class TextViewUpdater implements Runnable {
    public final int displayed;
    public final int kind;
    public final VoipWalkieTalkieInfoTextView view;

    public TextViewUpdater(int displayed, int kind, VoipWalkieTalkieInfoTextView view) {
        this.displayed = displayed;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (displayed == 1) {
            ArrayList items = view.infoQueue.items;
            if (!items.isEmpty()) {
                Pair<?, ?> info = (Pair<?, ?>) items.remove(0);
                STWLoggerHelper.LOGGER.d(Pair.create("VoipWalkieTalkieInfoTextView", "updateInfo"), "VOIP|VOIP_Walkie_Talkie",
                        "show delayed info");
                view.contactNameTextView.setText((CharSequence) info.first);
                view.infoDetailTextView.setText((CharSequence) info.second);
                return;
            }
            // Nothing queued: back to the instant info, and the cycle ends until the next delayed info.
            view.setCurrentDislayed(0);
            view.infoTimer.cancel();
        }
        view.contactNameTextView.setText(view.contactName);
        view.infoDetailTextView.setText(view.messageInfo);
    }
}
