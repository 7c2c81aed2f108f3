/*
 * Click listener for a FloatingCameraPreview whose behaviour is fixed by the action code given at
 * construction. Code 0 forwards to the preview's fullscreen handler; any other code logs the
 * attached and visible flags, then hides the preview if it is attached.
 */
package videostreaming2;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview;

import text.StringFormatter;

public final class FloatingPreviewClickListener implements View.OnClickListener {
    /**
     * Only 0 is matched explicitly, so every other value takes the hide path.
     */
    public final int action;
    public final FloatingCameraPreview preview;

    public FloatingPreviewClickListener(FloatingCameraPreview floatingCameraPreview, int i) {
        this.action = i;
        this.preview = floatingCameraPreview;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (action) {
            case 0:
                this.preview.onFullscreenClicked();
                return;
            default:
                FloatingCameraPreview floatingCameraPreview = this.preview;
                floatingCameraPreview.getClass();
                STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
                Pair pair = Pair.create("FloatingCameraPreview", "hideView");
                StringFormatter.appendAndLog(new StringBuilder(" View Attached  :").append(floatingCameraPreview.viewAttached)
                        .append(" View Visible :"), floatingCameraPreview.viewVisible, loggerDelegate, pair,
                        "VIDEO_STREAMING");
                // A detached preview is left as is. An attached one is set to View.GONE (8), and
                // viewVisible is cleared so the flag matches the view.
                if (floatingCameraPreview.viewAttached) {
                    floatingCameraPreview.setVisibility(8);
                    floatingCameraPreview.viewVisible = false;
                    return;
                }
                return;
        }
    }
}
