/*
 * Lets the user slide an inner container to the right to stop the alert tied to the current
 * conversation of a MessageActivity. onTouchEvent records the start position on ACTION_DOWN, moves
 * and fades the container while the finger moves, and calls completeSlide once the finger is far
 * enough right. completeSlide needs dragging to be true and a listener set through
 * setOnSlideEventListener. startX, startY, originalX and dragging are shared state between
 * onTouchEvent and completeSlide.
 */
package com.dormeren.smartms.ui.view.emergencyAlert;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.ui.activity.MessageActivity;
import com.teamontherun.R;

import app.client.core.ui.activity.MessageActivitySlideListener;
import app.client.core.ui.activity.StopAmbientListeningAlertCallback;
import app.client.core.ui.activity.StopEmergencyAlertCallback;
import app.util.StringUtils;
import app.client.core.utils.PermissionUtils;

public class SlideButtonView extends LinearLayout {
    /**
     * startX and startY come from the event, in this view's own pixels.
     */
    public float startX;
    public float startY;
    /**
     * The container's X at ACTION_DOWN, used to snap it back when a slide is cancelled.
     */
    public float originalX;
    public LinearLayout slideContainer;
    public OnSlideEventListener slideListener;

    /**
     * True from ACTION_DOWN until a slide completes or is cancelled; completeSlide does nothing
     * while it is false.
     */
    public boolean dragging = false;

    public SlideButtonView(@NonNull Context context) {
        this(context, null);
    }

    public SlideButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_slide_button, this);

        slideContainer = findViewById(R.id.view_slide_button_container);
    }

    public final void completeSlide() {
        if (dragging && slideListener != null) {
            // The listener must be a MessageActivitySlideListener, because its activity gives the
            // thread id and the context.
            MessageActivitySlideListener listener = (MessageActivitySlideListener) slideListener;
            STWLoggerHelper.LOGGER.i(Pair.create("MessageActivity", "onSlideRight"), "MESSAGE",
                    "sendAlertOffRequest,mCurrentThreadId = " + listener.activity.currentThreadId);
            boolean imSendingUnavailable = !STWMessagingManager.getInstance().isImSendingAvailable();
            MessageActivity activity = listener.activity;
            // stop the alert bound to the current conversation
            if (!StringUtils.isEmpty(activity.currentThreadId)) {
                // The alert kinds are tested in order (emergency, then DradaVo, then ambient
                // listening), and only the first one that matches is stopped.
                if (STWEmergencyManager.getInstance().isConversationForEmergency(activity, activity.currentThreadId)) {
                    STWEmergencyManager.getInstance().stopEmergencyAlert(activity, activity.currentThreadId,
                            new StopEmergencyAlertCallback(listener));
                } else if (STWValviRoManager.getInstance().isConversationForDradaVo(activity, activity.currentThreadId)) {
                    STWValviRoManager.getInstance().stopDradaVoAlert(activity, activity.currentThreadId);
                } else if (STWEmergencyManager.getInstance()
                        .isConversationForEmergencyAmbientListening(activity, activity.currentThreadId)) {
                    STWEmergencyManager.getInstance().stopEmergencyAmbientListeningAlert(activity,
                            activity.currentThreadId, new StopAmbientListeningAlertCallback(listener));
                }
            }
            // If IM sending is available the view is hidden; if not, the container snaps back
            // fully opaque so the user can slide again.
            if (!imSendingUnavailable) {
                setVisibility(View.GONE);
            } else {
                slideContainer.setX(originalX);
                slideContainer.setAlpha(1.0f);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = motionEvent.getX();
                startY = motionEvent.getY();
                originalX = slideContainer.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {

                    if (PermissionUtils.floatEquals(startX, 0f)) {
                        // On prend en compte la position si le doigt n'a jamais déclenché l'evenement
                        startX = slideContainer.getX();
                    }

                    double currentX = motionEvent.getX();
                    // The vertical band is 70 px either way of the start point.
                    boolean outsideSlideLock = Math.abs((double) motionEvent.getY() - startY) > 70;

                    // dragging outside top/bottom ends the slide
                    if (outsideSlideLock) {
                        // complete if slid far enough
                        if (currentX - startX > 150) {
                            completeSlide();
                            dragging = false;
                            // otherwise cancel
                        } else {
                            slideContainer.setAlpha(1.0f);
                            slideContainer.setX(originalX);
                            dragging = false;
                        }
                        return true;
                    }

                    // follow translation
                    if (currentX - startX > 0) {
                        slideContainer.setX((float) (originalX + currentX - startX));
                        double alpha = 1.0f - ((currentX - startX) / 400);
                        slideContainer.setAlpha((float) (alpha));
                    }

                    if (currentX - startX > 400) {
                        completeSlide();
                        dragging = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // ACTION_OUTSIDE is handled like ACTION_UP. If a move already completed the slide,
                // dragging is false, so completeSlide does not run a second time.
                double currentX = motionEvent.getX();
                double currentY = motionEvent.getY();
                boolean noYDrag = Math.abs(currentY - startY) < 70;

                // slide lock successful
                if (currentX - startX > 150 && noYDrag) {
                    completeSlide();
                }

                // slide unlock successful
                if (startX - currentX > 150 && noYDrag && dragging) {
                    // sliding to the left triggers no action
                }

                // Runs on every up, whether or not a slide happened.
                performClick();

                dragging = false;
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOnSlideEventListener(@Nullable OnSlideEventListener slideEventListener) {
        this.slideListener = slideEventListener;
    }

    public interface OnSlideEventListener {

    }
}
