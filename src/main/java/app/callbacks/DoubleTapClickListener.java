/*
 * Toggles the media preview's system bars on taps spaced further apart than the platform
 * double-tap timeout, and only while an action bar exists.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewConfiguration;

public final class DoubleTapClickListener implements View.OnClickListener {
    public final BaseMediaPreviewActivity activity;
    public long lastClickTime;

    public DoubleTapClickListener(BaseMediaPreviewActivity baseMediaPreviewActivity) {
        this.activity = baseMediaPreviewActivity;
    }

    public final void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Clicks closer together than a double tap do not toggle the bars again
        if (currentTimeMillis - this.lastClickTime > ((long) ViewConfiguration.getDoubleTapTimeout()) && this.activity.getSupportActionBar() != null) {
            this.activity.toggleSystemBars();
        }
        // Updated on every click, including ignored ones, so a fast burst stays ignored until the
        // user pauses.
        this.lastClickTime = currentTimeMillis;
    }
}
