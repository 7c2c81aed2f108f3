/*
 * Click listener that ends the header bar's current session. It fetches the call by the bar's
 * session id and, when the call exists and its status is not 4, asks STWCallManager to stop it
 * using the bar's context.
 */
package videostreaming2;

import android.view.View;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

public final class StopCallClickListener implements View.OnClickListener {
    public final VideoStreamingHeaderBar headerBar;

    public StopCallClickListener(VideoStreamingHeaderBar videoStreamingHeaderBar) {
        this.headerBar = videoStreamingHeaderBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        STWCallManager instance = STWCallManager.getInstance();
        VideoStreamingHeaderBar videoStreamingHeaderBar = this.headerBar;
        STWVCall callWithID = instance.getCallWithID(videoStreamingHeaderBar.getCurrentSessionId());
        // Clicks with no matching call, or with a call already at status 4, are ignored.
        if (callWithID != null && callWithID.getCallStatus() != 4) {
            STWCallManager.getInstance().stopCall(videoStreamingHeaderBar.getContext(), callWithID);
        }
    }
}
