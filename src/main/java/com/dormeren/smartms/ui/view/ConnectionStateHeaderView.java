/*
 * Shows a connection-status banner with a spinning loading icon, driven by connection-state
 * strings. The constructor reads the current state from MainManager and sets the first label
 * without animation, and afterwards callers pass each new state to handleConnectionStatusChange,
 * which either calls showHeader or hides the banner. The foreground flag must be kept current
 * through setIsViewOnForeground, because the slide-in and slide-out animations run only while it
 * is true. showHeader always makes the banner visible, and its first argument only switches the
 * spinner.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import app.util.FontUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import app.dispatch6.CallAnimationListener;
import app.main.MainManager;

public class ConnectionStateHeaderView extends RelativeLayout {

    /**
     * One rotation object is shared by every header; the static block sets it to turn a full
     * circle about its centre every 1500 ms and to repeat forever.
     */
    public static final RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    public final LinearLayout container;
    public final CustomFontTextView label;
    public final AppCompatImageView loadingImage;
    /**
     * Starts false, so no slide animation runs until the host reports the view as being in the
     * foreground.
     */
    public boolean viewOnForeground;

    static {
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public ConnectionStateHeaderView(Context context) {
        this(context, null);
    }

    public ConnectionStateHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectionStateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden, and only a CONNECTED or CONNECTING state below makes it visible.
        setVisibility(View.GONE);

        final View view = inflate(getContext(), R.layout.layout_connection_state_header, this);
        container = view.findViewById(R.id.header_state_container);
        label = view.findViewById(R.id.header_state_label);
        loadingImage = view.findViewById(R.id.header_state_loading_image);

        int loadingIndicatorSize = getResources().getDimensionPixelSize(R.dimen.loadingIndicatorSize);
        // Above 1.5 times the system font scale a larger dimension is used, and it is applied to
        // both width and height so the icon stays square.
        if (FontUtil.getSystemFontScale() > 1.5) {
            loadingIndicatorSize = getResources().getDimensionPixelSize(R.dimen.loadingIndicatorSizeForXLargeFont);
        }
        final ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
        layoutParams.width = loadingIndicatorSize;
        layoutParams.height = loadingIndicatorSize;
        loadingImage.setLayoutParams(layoutParams);

        final String currentConnectionStatus = MainManager.getInstance().connectionState;
        STWLoggerHelper.LOGGER.d(Pair.create("ConnectionStateHeaderView", "initData"), "NETWORK", "currentConnectionStatus = " + currentConnectionStatus);
        // Switching on a null string throws NullPointerException, so connectionState must be
        // non-null here. CONNECTED still shows the banner, with the connected label and no
        // spinner, and any other value leaves it hidden.
        switch (currentConnectionStatus) {
            case "CONNECTED":
                showHeader(View.GONE, R.string.header_view_status_connected, false);
                break;
            case "CONNECTING":
                showHeader(View.VISIBLE, R.string.header_view_status_connecting, false);
                break;
        }
    }

    public final void handleConnectionStatusChange(final String currentStatus) {
        STWLoggerHelper.LOGGER.d(Pair.create("ConnectionStateHeaderView", "handleConnectionStatusHeaderChange"), "NETWORK", "update connection status header with currentConnectionStatus = " + currentStatus);
        switch (currentStatus) {
            case "CONNECTED":
                showHeader(View.GONE, R.string.header_view_status_connected, false);
                break;
            case "CONNECTING":
                // The slide-in runs only while the view is in the foreground; otherwise the banner
                // just appears.
                showHeader(View.VISIBLE, R.string.header_view_status_connecting, viewOnForeground);
                break;
            case "IDLE":
                //only animate the header out when the view is on the foreground
                if (getVisibility() == VISIBLE && viewOnForeground) {
                    //header is already shown to user -> animate header up to hide it
                    final TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -getHeight());
                    // Only the inner container moves, up by the header's height over 500 ms, and
                    // this view stays visible while the animation runs.
                    translate.setDuration(500);
                    translate.setAnimationListener(new CallAnimationListener(this, 2));
                    container.startAnimation(translate);
                } else setVisibility(GONE);
                break;
        }
    }

    public final void showHeader(final int loadingVisibility, final int state, final boolean isAnimated) {
        setVisibility(View.VISIBLE);
        setVisibilityImageLoading(loadingVisibility);
        setStateHeaderLabel(state);
        //slide the header down into view
        if (isAnimated) {
            // Starts one header height above its place and slides to 0, so a 48 px header moves
            // from -48 to 0. Before the first layout getHeight() is 0, and the slide then covers
            // no distance.
            final TranslateAnimation translate = new TranslateAnimation(0, 0, -getHeight(), 0);
            translate.setDuration(500);
            container.startAnimation(translate);
        }
    }

    private void setStateHeaderLabel(@StringRes int stringId) {
        label.setText(stringId);
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, stops the spin and hides the icon with
     * GONE.
     */
    private void setVisibilityImageLoading(int visibility) {
        if (visibility == View.VISIBLE) {
            loadingImage.startAnimation(rotateAnimation);
            loadingImage.setVisibility(View.VISIBLE);
        } else {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    public void setIsViewOnForeground(boolean viewOnForeground) {
        this.viewOnForeground = viewOnForeground;
    }
}
