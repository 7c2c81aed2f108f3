package databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.ui.view.CustomAppCompatImageButton;
import com.dormeren.smartms.ui.view.CustomLinearLayout;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of the MCPTT push button (layout call_incomming); McpttPushButtonView finds the
 * views itself and hands them over in this order.
 */
public final class McpttPushButtonViewBinding implements ViewBinding {
    public final ProgressBar walkieTalkieProgressBar;
    public final RelativeLayout rootView;
    public final AppCompatImageButton walkieTalkieSecondaryButton;
    public final AppCompatImageView queueStateImageView;
    public final AppCompatImageView walkieTalkieFirstWaveImageView;
    public final AppCompatImageView walkieTalkieSecondWaveImageView;
    public final AppCompatImageView walkieTalkieSecondaryImageView;
    public final AppCompatImageView walkieTalkieStateImageView;
    public final CustomAppCompatImageButton walkieTalkieInstantReplayButton;
    public final CustomAppCompatImageButton walkieTalkiePushImageButton;
    public final CustomAppCompatImageButton walkieTalkiePushImageButtonListening;
    public final CustomLinearLayout walkieTalkieQueueLayout;
    public final CustomFontTextView queueStateTextView;
    public final CustomFontTextView walkieTalkieStateTextView;

    public McpttPushButtonViewBinding(ProgressBar walkieTalkieProgressBar, RelativeLayout rootView,
            AppCompatImageButton walkieTalkieSecondaryButton, AppCompatImageView queueStateImageView,
            AppCompatImageView walkieTalkieFirstWaveImageView, AppCompatImageView walkieTalkieSecondWaveImageView,
            AppCompatImageView walkieTalkieSecondaryImageView, AppCompatImageView walkieTalkieStateImageView,
            CustomAppCompatImageButton walkieTalkieInstantReplayButton,
            CustomAppCompatImageButton walkieTalkiePushImageButton,
            CustomAppCompatImageButton walkieTalkiePushImageButtonListening,
            CustomLinearLayout walkieTalkieQueueLayout, CustomFontTextView queueStateTextView,
            CustomFontTextView walkieTalkieStateTextView) {
        this.walkieTalkieProgressBar = walkieTalkieProgressBar;
        this.rootView = rootView;
        this.walkieTalkieSecondaryButton = walkieTalkieSecondaryButton;
        this.queueStateImageView = queueStateImageView;
        this.walkieTalkieFirstWaveImageView = walkieTalkieFirstWaveImageView;
        this.walkieTalkieSecondWaveImageView = walkieTalkieSecondWaveImageView;
        this.walkieTalkieSecondaryImageView = walkieTalkieSecondaryImageView;
        this.walkieTalkieStateImageView = walkieTalkieStateImageView;
        this.walkieTalkieInstantReplayButton = walkieTalkieInstantReplayButton;
        this.walkieTalkiePushImageButton = walkieTalkiePushImageButton;
        this.walkieTalkiePushImageButtonListening = walkieTalkiePushImageButtonListening;
        this.walkieTalkieQueueLayout = walkieTalkieQueueLayout;
        this.queueStateTextView = queueStateTextView;
        this.walkieTalkieStateTextView = walkieTalkieStateTextView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
