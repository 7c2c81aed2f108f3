package app.callbacks;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets of the media preview screens (BaseMediaPreviewActivity puts it on its decor view):
 * the same handling as BaseSecurityActivity's decor-view listener (system bars and keyboard: edge
 * padding through applyEdgePadding, the bottom only when shouldApplyBottomPadding allows it, side
 * padding on sidePaddingViews), plus the keyboard height handed to the screen's applyImePadding
 * hook, so the caption editor stays above the keyboard.
 */
public final class MediaPreviewInsetsListener implements OnApplyWindowInsetsListener {
    public final BaseMediaPreviewActivity activity;

    public MediaPreviewInsetsListener(BaseMediaPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        int bottomInset = activity.shouldApplyBottomPadding() ? systemBars.bottom : 0;
        activity.applyEdgePadding(systemBars.left, systemBars.top, systemBars.right, bottomInset);
        for (Object item : activity.sidePaddingViews()) {
            View sideView = (View) item;
            if (sideView != null) {
                sideView.setPadding(systemBars.left, sideView.getPaddingTop(), systemBars.right, sideView.getPaddingBottom());
            }
        }
        activity.applyImePadding(insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
        return insets;
    }
}
