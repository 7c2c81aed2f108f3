/*
 * Click listener that reopens the floating video display for the header bar's current session. It
 * looks the call up by session id and, if the call exists and its status is not 4, passes it as an
 * STWLiveStreamCall to VoipCallUtil.showFloatingVideoDisplay.
 */
package videostreaming2;

import android.view.View;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

import app.util.VoipCallUtil;

public final class LiveStreamClickListener implements View.OnClickListener {
    public final VideoStreamingHeaderBar headerBar;

    public LiveStreamClickListener(VideoStreamingHeaderBar videoStreamingHeaderBar) {
        this.headerBar = videoStreamingHeaderBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        STWVCall callWithID = STWCallManager.getInstance().getCallWithID(this.headerBar.getCurrentSessionId());
        // A missing call, or one at status 4, makes the click do nothing.
        if (callWithID != null && callWithID.getCallStatus() != 4) {
            VoipCallUtil.showFloatingVideoDisplay((STWLiveStreamCall) callWithID);
        }
    }
}
