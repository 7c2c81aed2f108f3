/*
 * Shows a message strip that slides down into view, can carry a progress spinner and a custom
 * background, and slides away by itself after a chosen delay. show sets the label, animates the
 * bar in and schedules a timeout message on a main-looper Handler. That message returns through
 * TopInfoBarMessageCallback and the static dispatchMessage to handleMessage, which calls hide.
 * displayProgress and setColor return the bar so that calls can be chained.
 */
package com.dormeren.smartms.scheduling.ui.view.infobar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.dormeren.smartms.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TopInfoBar extends LinearLayout {
    /**
     * Duration codes accepted by show; any value other than LENGTH_SHORT and LENGTH_INDEFINITE
     * falls through to the long delay in scheduleTimeout.
     */
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_INDEFINITE = -2;
    private static final int LONG_DURATION_MS = 2750;
    private static final int SHORT_DURATION_MS = 1500;
    /**
     * Guards show and hide so that neither runs its visibility and animation steps interleaved
     * with the other.
     */
    private final Object mLock = new Object();
    private View mRootView;
    private ProgressBar mProgress;
    private TextView mLabel;
    private Handler mHandler;

    private static final int MSG_TIMEOUT = 0;

    @IntDef({LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration { }

    public TopInfoBar(Context context) {
        this(context, null);
    }

    public TopInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initHandler();
    }

    // Lets the message callback reach the private handler method.
    public static boolean dispatchMessage(TopInfoBar bar, Message message) {
        return bar.handleMessage(message);
    }

    private void handleTimeout() {
        synchronized (mLock) {
            hide();
        }
    }

    /**
     * Initializes the {@link Handler} to manage the info bar's timeout if a non-infinite
     * duration is passed.
     */
    private void initHandler() {
        // Bound to the main looper so the timeout, and with it hide, runs on the UI thread
        // whichever thread called show.
        mHandler =
                new Handler(Looper.getMainLooper(), new TopInfoBarMessageCallback(this, 0));
    }

    private void initView() {
        // Inflates into this layout itself, so the three lookups below only find their views after
        // this call.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_info_bar, this);

        mRootView = findViewById(R.id.rootView);
        mLabel = findViewById(R.id.label);
        mProgress = findViewById(R.id.progress);

    }

    private boolean handleMessage(Message message) {
        // Returning false for any other code lets the Handler fall back to its own handleMessage.
        if (message.what == MSG_TIMEOUT) {
            handleTimeout();
            return true;
        }
        return false;
    }

    private void scheduleTimeout(@Duration int duration) {
        // Clearing every pending message first makes a second show restart the timer: show with
        // LENGTH_LONG, then show with LENGTH_SHORT one second later, hides 1.5 s after the second
        // call instead of 2.75 s after the first.
        mHandler.removeCallbacksAndMessages(null);

        if (duration == LENGTH_INDEFINITE) {
            return;
        }

        // LENGTH_SHORT gives 1500 ms; LENGTH_LONG and any unlisted value give 2750 ms.
        int timeoutDuration =
                duration == LENGTH_SHORT ? SHORT_DURATION_MS : LONG_DURATION_MS;

        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIMEOUT), timeoutDuration);
    }

    private void setLabel(@StringRes int labelResId) {
        mLabel.setText(labelResId);
    }

    public TopInfoBar displayProgress(boolean display) {
        mProgress.setVisibility(display ? View.VISIBLE : View.GONE);
        return this;
    }

    public void hide() {
        synchronized (mLock) {
            // Only a visible bar animates out; otherwise it is set GONE at once, so calling hide
            // on a hidden bar just leaves it GONE.
            if (getVisibility() == View.VISIBLE) {
                // Slides up by its own height over 500 ms; visibility turns GONE only when the
                // animation ends, so the bar keeps its place while it moves.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getHeight());
                animation.setDuration(500);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });
                startAnimation(animation);
            } else {
                setVisibility(GONE);
            }
        }

    }

    public TopInfoBar setColor(@ColorRes int color) {
        mRootView.setBackgroundColor(getResources().getColor(color));
        return this;
    }

    public void show(@StringRes int labelResId, @Duration int duration) {
        synchronized (mLock) {
            // Resets the spinner and background to their defaults, so displayProgress and setColor
            // only take effect when called after show.
            mProgress.setVisibility(View.GONE);
            mRootView.setBackgroundColor(
                    getResources().getColor(R.color.info_bar_background_color));
            setVisibility(VISIBLE);
            setLabel(labelResId);

            // Starts one bar height above its place and slides down over 500 ms; before the bar is
            // measured getHeight returns 0 and it appears without sliding.
            TranslateAnimation animation = new TranslateAnimation(0, 0, -getHeight(), 0);
            animation.setDuration(500);
            startAnimation(animation);
            scheduleTimeout(duration);
        }
    }
}
