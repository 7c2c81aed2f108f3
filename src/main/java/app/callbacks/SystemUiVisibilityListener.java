package app.callbacks;

import android.view.View;


/**
 * Reacts to system UI visibility changes, either by toggling the bars of a media preview screen
 * ({@code kind} 0) or by sending the bar states to React Native (any other {@code kind}).
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Selects the behaviour: 0 drives a media preview screen, any other value reports bar states
     * to React Native.
     */
    public final int kind;
    /**
     * Must be a BaseMediaPreviewActivity when kind is 0 and an ImmersiveModeHelper otherwise, or
     * the cast in the callback throws.
     */
    public final Object target;

    public SystemUiVisibilityListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        switch (kind) {
            case 0: {
                BaseMediaPreviewActivity activity = (BaseMediaPreviewActivity) target;
                // A cleared fullscreen flag means the status bar came back, so the toolbar and
                // bars are restored together.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) { // Visible
                    activity.showSystemBars();
                } else {
                    activity.hideSystemBars();
                }
                break;
            }
        }
    }
}
