/*
 * Click listener that toggles the camera of the floating preview's current call. Every click is
 * logged at info level. The call is then looked up by the preview's session id, and only a call of
 * type 3 has its session identifier logged and its camera switched with toggleCamera.
 */
package videostreaming2;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.call.STWCallManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

public final class SwitchCameraClickListener implements View.OnClickListener {
    public final FloatingCameraPreview preview;

    public SwitchCameraClickListener(FloatingCameraPreview floatingCameraPreview) {
        this.preview = floatingCameraPreview;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("FloatingCameraPreview", "initSwitchCameraButtonEvent"), "VOIP|VOIP_Walkie_Talkie",
                " switchCamera Button is pressed ");
        FloatingCameraPreview floatingCameraPreview = this.preview;
        STWVCall call = STWCallManager.getInstance().getCallWithID(floatingCameraPreview.getCurrentSessionId());
        // A missing call or any other call type leaves the camera untouched, and the type check
        // also guards the cast to STWLiveStreamCall.
        if (call != null && 3 == call.getCurrentCallType()) {
            loggerDelegate.d(Pair.create("FloatingCameraPreview", "initSwitchCameraButtonEvent"), "VOIP|VOIP_Walkie_Talkie",
                    " session id =  " + call.getSessionIdentifier());
            ((STWLiveStreamCall) call).toggleCamera();
        }
    }
}
