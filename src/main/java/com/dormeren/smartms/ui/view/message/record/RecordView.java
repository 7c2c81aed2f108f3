/*
 * Drives the hold-to-record audio gesture around a separate RecordButton. startRecord begins a
 * take at the press point, handleMove sends each drag to onSlideHorizontal (slide to cancel) or
 * onSlideVertical (slide up to send or flag OK), and stopRecording ends the take on release. The
 * flags canceled, cancelSlideActive, okSlideActive and startRecorded are shared by these methods
 * and decide whether a release finishes, sends or cancels. The listener hears of each outcome
 * through onStart, onFinish or onCancel. recordButton, topSliderOkView and the offsets are set
 * from outside after construction and must be in place before a gesture reaches the methods that
 * use them.
 */
package com.dormeren.smartms.ui.view.message.record;

import app.util.UiHelpers;

import app.util.LanguageUtil;

import app.config3.AttrIds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;

import app.res.DrawableLoader;

import app.contact.listeners.ViewClickDispatcher;

import java.io.IOException;

import record.ReleaseOnCompletionListener;
import record.RecordStartListener;
import record.RecordStateHandler;

public class RecordView extends RelativeLayout {
    public AppCompatImageView slideToCancelArrow;
    public AppCompatImageView lockImageView;
    public Chronometer counterChronometer;
    public LinearLayout slideLayout;
    public RelativeLayout topSlideLayout;
    public RecordButton recordButton;
    public AppCompatTextView topSliderOkView;
    public RecordStateHandler slideAnimator;
    /**
     * Wall-clock time of the press, set by startRecord; stopRecording and onSlideVertical subtract
     * it from currentTimeMillis to get elapsedTime.
     */
    public long startTime;
    public boolean lessThanSecondAllowed = false;
    public boolean soundEnabled = false;
    /**
     * A sound id of 0 means no sound, since playSound returns early on 0.
     */
    public int startSoundResId = 0;
    public int endSoundResId = 0;
    public int cancelSoundResId = 0;

    /**
     * Drag distances in pixels, compared against the drag offsets: cancelOffset arms the cancel
     * slide, cancelAndResetOffset cancels at once, okOffset arms the OK slide and sendOffset sends
     * at once. They stay 0 until set from outside.
     */
    public float cancelOffset;
    public float sendOffset;
    public float okOffset;
    public float cancelAndResetOffset;

    /**
     * Raw screen point of the press, the origin from which handleMove measures the drag;
     * resetSlideTranslation zeroes it again.
     */
    public float slideStartX;
    public float slideStartY;

    public float slideOffsetX;
    public float slideOffsetY;

    /**
     * Which armed zone the finger is in, so the release in stopRecording can pick the matching
     * outcome.
     */
    public boolean okSlideActive = false;
    public boolean cancelSlideActive = false;
    /**
     * Set when stopRecording finishes with sendOnly; cleared by resetRecording.
     */
    public boolean hasRecord = false;
    public float trashImageX;

    public RecordView(Context context) {
        super(context);
        initView(context, null, -1);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, -1);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }


    /**
     * Attributes are read only when attrs is present and defStyleAttr is -1, which among these
     * constructors means only the two-argument one; the three-argument constructor skips them.
     */
    public final void initView(final Context context, AttributeSet attrs, int defStyleAttr) {
        // The dispatcher built here becomes the trash icon's click listener at the end of this
        // method.
        final ViewClickDispatcher viewClickDispatcher = new ViewClickDispatcher(this,5);

        STWLoggerHelper.LOGGER.i(Pair.create("RecordView", "initView"), "ATTACHMENT", " Record View is displayed");

        // Inflated with no parent and then added, so the layout becomes a child of this view;
        // clipping is turned off on this view so its children may draw beyond its bounds.
        View view = inflate(context, R.layout.smartms_view_record, null);

        addView(view);
        ((ViewGroup) view.getParent()).setClipChildren(false);


        slideToCancelArrow = view.findViewById(R.id.slide_to_cancel_arrow);
        counterChronometer = view.findViewById(R.id.timerTextView);
        trashImageView = (AppCompatImageView) view.findViewById(R.id.trash_image_view);
        lockImageView = (AppCompatImageView) view.findViewById(R.id.lock_image_view);
        slideLayout = view.findViewById(R.id.top_slide_layout);


        // The view starts hidden with the lock icon gone; showViews brings it back.
        hideViews(true);

        if (attrs != null && defStyleAttr == -1) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.IMAGE_ATTRS, defStyleAttr, -1);
            @DrawableRes int imageResource = a.getResourceId(1, -1);
            // Read in pixels with a 30 dp default, then divided by density to get dp, because
            // applyMarginEnd converts back from dp. At density 2 the default is 60 px, which
            // becomes 30 dp and then a 60 px margin again. The cast to int drops any fraction of a
            // dp.
            float slideToMarginEnd = a.getDimension(4, 30f * context.getResources().getDisplayMetrics().density) / context.getResources().getDisplayMetrics().density;

            // -1 marks a missing color or resource here, so a supplied value equal to -1 (opaque
            // white as a color) is treated as absent.
            int counterTimeColor = a.getColor(0, -1);
            int slideToCancelTextColor = a.getColor(2, -1);

            if (imageResource != -1) {
                Drawable drawable = DrawableLoader.getDrawable(getContext(), imageResource);
                slideToCancelArrow.setImageDrawable(drawable);
            }

            if (counterTimeColor != -1) {
                setCounterTimeColor(counterTimeColor);
            }


            if (slideToCancelTextColor != -1) {
                setSlideToCancelArrowColor(slideToCancelTextColor);
            }
            applyMarginEnd((int) slideToMarginEnd);

            a.recycle();

        }

        // Built around the trash icon; onSlideHorizontal starts it when the cancel slide arms and
        // stops it otherwise, and stopRecording stops it on a cancel release.
        slideAnimator = new RecordStateHandler(trashImageView);

        trashImageView.setOnClickListener(viewClickDispatcher);

    }

    public void setStartRecorded(boolean startRecorded) {
        this.startRecorded = startRecorded;
    }

    public void setTrashImageStart(int trashImageStart) {
        this.trashImageStart = trashImageStart;
    }

    public int getTrashImageStart() {
        return trashImageStart;
    }

    public void setTrashImageX(float trashImageX) {
        this.trashImageX = trashImageX;
    }

    public float getTrashImageX() {
        return trashImageX;
    }

    /**
     * Clears the press origin and the drag so the next move starts fresh, and moves the button
     * back to its layout position; with recordButton null only the fields are reset. slideState
     * goes back to 3, its initial value.
     */
    public final void resetSlideTranslation() {
        this.slideState = 3;
        slideStartX = 0;
        slideStartY = 0;

        slideOffsetX = 0;
        slideOffsetY = 0;
        if (recordButton != null) {
            recordButton.setTranslationX(0);
            recordButton.setTranslationY(0);
        }
    }

    /**
     * Once true, handleMove ignores moves and stopRecording neither finishes nor plays the end
     * sound; only startRecord sets it back to false.
     */
    public boolean canceled;
    public boolean startRecorded = false;
    public long elapsedTime = 0L;


    public int slideState = 3;
    public RecordStartListener onRecordListener;
    /**
     * ackEnabled on with okSendOptionEnabled off is the only combination in which the upward
     * OK/send slide and the top slide layout are offered.
     */
    public boolean ackEnabled = true;
    public boolean okSendOptionEnabled = false;
    public AppCompatImageView trashImageView;
    public int trashImageStart;

    /**
     * Cancels the current recording and resets the view.
     */
    public final void cancelRecording() {
        // The recorder is cancelled before the views are reset, and canceled is set only after the
        // listener's onCancel has run.
        STWAttachmentManager.getInstance().cancelRecordingAudio();
        resetRecording();
        hideViews(true);
        if (onRecordListener != null) onRecordListener.onCancel();
        canceled = true;
    }

    /**
     * Ends the take on release. Translation is reset first, then elapsedTime is measured, then the
     * outcome is chosen: an armed cancel slide cancels, an armed OK slide finishes with both flags
     * true, otherwise the take finishes unless already canceled. For example sendOnly false with
     * okSendOptionEnabled true gives onFinish(elapsed, true, true), and sendOnly true gives
     * onFinish(elapsed, false, false) and sets hasRecord. topSliderOkView must have been set,
     * since its background is reset at the end.
     */
    public final void stopRecording(boolean sendOnly) {
        resetSlideTranslation();

        elapsedTime = System.currentTimeMillis() - startTime;
        if (cancelSlideActive) {  // if the slide is active check the cancel one
            slideAnimator.stop();
            counterChronometer.stop();
            canceled = true;
            STWAttachmentManager.getInstance().cancelRecordingAudio();
            if (this.onRecordListener != null) onRecordListener.onCancel();

        } else {
            if (okSlideActive) {
                // canceled marks the take as handled, which also skips the end sound below.
                canceled = true;
                counterChronometer.stop();
                if (onRecordListener != null) onRecordListener.onFinish(elapsedTime, true, true);
            } else {//  Not sliding, so just finish the recording
                if (onRecordListener != null && !canceled) {
                    onRecordListener.onFinish(elapsedTime, !sendOnly && okSendOptionEnabled, !sendOnly);
                    if (sendOnly) {
                        hasRecord = true;
                    }
                }


                if (!canceled) {
                    playSound(endSoundResId);
                }
            }
        }
        okSlideActive = false;
        cancelSlideActive = false;
        setStartRecorded(false);
        // The lock icon is hidden only after a normal finish; after a cancel or OK slide it keeps
        // its state.
        hideViews(!canceled);
        topSliderOkView.setBackgroundResource(R.drawable.ok_slide_circle_background);
        counterChronometer.stop();

    }

    /**
     * Plays one raw sound resource once, and only when sounds are on and the id is not 0. Only
     * IOException is caught; it releases the player, closes the descriptor and logs.
     */
    public final void playSound(int soundRes) {
        if (!soundEnabled) {
            return;
        }

        if (soundRes == 0) {
            return;
        }

        MediaPlayer mp = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {

            afd = getResources().openRawResourceFd(soundRes);
            // An early return here releases the new MediaPlayer first.
            if (afd == null) {
                mp.release();
                return;
            }
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once the player has its data source; prepare runs
            // synchronously before start.
            afd.close();
            mp.prepare();
            mp.start();
            mp.setOnCompletionListener(new ReleaseOnCompletionListener());
            mp.setLooping(false);

        } catch (IOException e) {

            mp.release();
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
            STWLoggerHelper.LOGGER.e(Pair.create("RecordView", "playSound"), e, "CUSTOM_VIEW", "Error!");

        }
    }

    /**
     * Returns the button and record state to idle without touching visibility: the timer stops,
     * elapsedTime and hasRecord are cleared and, when a button is set, its handler and ripple stop
     * and its popup, mode and image are reset.
     */
    public final void resetRecording() {
        counterChronometer.stop();
        setStartRecorded(false);
        if (recordButton != null) {
            recordButton.recordHandler.stop();
            recordButton.stopRippleAnimation();
            recordButton.setShouldShowPopup(false);
            recordButton.userMode = 0;
            recordButton.resetTheImageResource();
        }
        System.currentTimeMillis();
        elapsedTime = 0L;
        hasRecord = false;
    }

    /**
     * Hides the whole view (GONE) along with the slide layout and timer, and the lock icon only
     * when hideMic is true. The drag state is reset too, so a hidden view never keeps a translated
     * button.
     */
    public final void hideViews(boolean hideMic) {
        STWLoggerHelper.LOGGER.d(Pair.create("RecordView", "showViews"), "CUSTOM_VIEW", "show record view components");
        setVisibility(View.GONE);
        slideLayout.setVisibility(View.GONE);
        counterChronometer.setVisibility(View.GONE);
        if (hideMic) {
            lockImageView.setVisibility(View.GONE);
        }
        resetSlideTranslation();

    }


    /**
     * Shows the recording views that hideViews takes away: the view itself, the slide layout, the
     * timer and the lock icon.
     */
    public final void showViews() {
        STWLoggerHelper.LOGGER.d(Pair.create("RecordView", "showViews"), "CUSTOM_VIEW", "show record view components");
        setVisibility(View.VISIBLE);
        slideLayout.setVisibility(View.VISIBLE);
        counterChronometer.setVisibility(View.VISIBLE);
        lockImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a recording gesture on the press: remembers where the finger went down (the origin of
     * the slides), sets startTime (stopRecording measures from it), starts the timer, scales the
     * button up, plays the start sound and tells the listener, which starts the audio recorder.
     * recordButton must be set first.
     */
    public final void startRecord(MotionEvent event) {
        slideStartX = event.getRawX();
        slideStartY = event.getRawY();
        slideOffsetX = 0;
        slideOffsetY = 0;
        // Cleared here so a cancel or armed slide from the last take does not block the moves or
        // the release of this one.
        canceled = false;
        okSlideActive = false;
        cancelSlideActive = false;
        startTime = System.currentTimeMillis();
        setStartRecorded(true);
        // The timer counts from elapsed realtime while startTime uses wall-clock time; both track
        // the same take on different clocks.
        counterChronometer.setBase(SystemClock.elapsedRealtime());
        counterChronometer.start();
        recordButton.recordHandler.start();
        playSound(startSoundResId);
        if (onRecordListener != null) onRecordListener.onStart();
    }

    /**
     * Follows the finger while a recording runs: the drag from the press point goes to
     * onSlideVertical when it is mostly upward and the OK slide is offered (ack on, OK-send option
     * off), otherwise to onSlideHorizontal.
     */
    public final void handleMove(MotionEvent event) {
        if (!startRecorded || canceled || recordButton == null) {
            return;
        }
        // Example: press at (500, 1000), finger now at (480, 900), giving offsets -20 and -100;
        // the drag is upward and mostly vertical, so onSlideVertical gets -100 when the OK slide
        // is offered.
        slideOffsetX = event.getRawX() - slideStartX;
        slideOffsetY = event.getRawY() - slideStartY;
        if (ackEnabled && !okSendOptionEnabled && slideOffsetY < 0 && Math.abs(slideOffsetY) > Math.abs(slideOffsetX)) {
            onSlideVertical(slideOffsetY);
        } else {
            onSlideHorizontal(slideOffsetX);
        }
    }

    /**
     * Puts the view back once a recording is over: the record state and button are reset (as
     * resetRecording does) and the views hidden, the lock icon only on request.
     */
    public final void resetViews(boolean hideMic) {
        resetRecording();
        hideViews(hideMic);
    }

    /** Stops the timer and sets it back to zero. */
    public final void resetTimer() {
        counterChronometer.stop();
        counterChronometer.setBase(SystemClock.elapsedRealtime());
    }

    public RecordButton getRecordButton() {
        return recordButton;
    }

    public AppCompatImageView getTrashImageView() {
        return trashImageView;
    }


    /**
     * Add to the marginEnd of the slideTo Layout
     */
    public final void applyMarginEnd(int slideMarginEnd) {
        // The cast needs slideLayout's params to be RelativeLayout.LayoutParams; the value is
        // taken in dp and converted to pixels here.
        ViewGroup.MarginLayoutParams slideToCanceLayoutParams = (LayoutParams) slideLayout.getLayoutParams();
        slideToCanceLayoutParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, slideMarginEnd, getContext().getResources().getDisplayMetrics()));
        slideLayout.setLayoutParams(slideToCanceLayoutParams);
    }

    /**
     * Handles a sideways drag of x pixels from the press point; the cancel direction is left, or
     * right in a right-to-left locale. Left-to-right with cancelOffset 100 and
     * cancelAndResetOffset 300: x = -50 disarms, x = -150 arms the cancel slide, x = -350 cancels
     * the take at once.
     */
    public final void onSlideHorizontal(float x) {
        final boolean rtl = LanguageUtil.isRightToLeftLocale();
        // The larger threshold is tested first, so a drag past both cancels instead of only
        // arming.
        if (rtl ? x > cancelAndResetOffset : x < -cancelAndResetOffset) {
            counterChronometer.stop();
            canceled = true;
            cancelSlideActive = false;
            resetSlideTranslation();
            setStartRecorded(false);
            hideViews(true);
            recordButton.stopRippleAnimation();
            STWAttachmentManager.getInstance().cancelRecordingAudio();
            if (onRecordListener != null) onRecordListener.onCancel();
            // Returning here skips the translation and visibility updates, since the views are
            // already hidden.
            return;
        } else {
            if (rtl ? x > cancelOffset : x < -cancelOffset) {
                slideAnimator.start();
                recordButton.recordHandler.stop();
                cancelSlideActive = true;
            } else {
                cancelSlideActive = false;
                slideAnimator.stop();
                recordButton.recordHandler.start();
            }
        }
        // The button follows the finger only toward the cancel side; a drag the other way leaves
        // translationX as it was.
        if (rtl ? x > 0 : x < 0) {
            recordButton.setTranslationX(x);
        }
        recordButton.setTranslationY(0);
        // The top layout is offered only while the drag is under half the trash icon's width.
        setTopSlideLayoutVisibility(Math.abs(x) < trashImageView.getWidth() / 2);
        // This condition holds for every x of 20 or less (x < 20 covers all negatives), so the
        // slide layout is visible then and invisible only for x above 20, overriding what the line
        // above set for it.
        if (Math.abs(x) <= 20 || x < 20) {
            slideLayout.setVisibility(VISIBLE);
        } else {
            slideLayout.setVisibility(INVISIBLE);
        }
    }


    /**
     * Handles an upward drag of y pixels (negative is up) when the OK slide is offered: past
     * sendOffset the take is sent at once, past okOffset the OK slide is armed for the release,
     * otherwise it is disarmed. With okOffset 100 and sendOffset 300, y = -150 arms and y = -350
     * sends.
     */
    public final void onSlideVertical(float y) {
        if (ackEnabled && !okSendOptionEnabled) {
            if (y < -sendOffset) {
                resetSlideTranslation();
                // canceled is set even on a send, so the non-slide branch of stopRecording skips
                // its own finish and end sound on the release.
                canceled = true;
                okSlideActive = false;
                counterChronometer.stop();
                hideViews(true);
                recordButton.stopRippleAnimation();
                recordButton.recordHandler.stop();
                setStartRecorded(false);
                // elapsedTime is measured from startTime here. Without lessThanSecondAllowed,
                // anything up to 1000 ms is discarded and the cancel sound plays.
                elapsedTime = System.currentTimeMillis() - startTime;
                if ((lessThanSecondAllowed) || (this.elapsedTime > 1000)) {
                    if (onRecordListener != null) {
                        onRecordListener.onFinish(elapsedTime, true, true);
                    }
                } else {
                    STWAttachmentManager.getInstance().cancelRecordingAudio();
                    if (onRecordListener != null) onRecordListener.onCancel();
                    playSound(cancelSoundResId);
                }

            } else {
                // The record handler is started on every move short of sendOffset; horizontal
                // arming is what stops it.
                recordButton.recordHandler.start();
                if (y < -okOffset) {
                    okSlideActive = true;
                    topSliderOkView.setBackgroundResource(R.drawable.ok_slide_circle_background_active);
                } else {
                    okSlideActive = false;
                    topSliderOkView.setBackgroundResource(R.drawable.ok_slide_circle_background);
                }

                setTopSlideLayoutVisibility(true);
                // Only upward drags move the button, and X is pinned to 0 while sliding up.
                if (y < 0) {
                    recordButton.setTranslationY(y);
                }
                recordButton.setTranslationX(0);
            }
        }
    }

    public void setOnRecordListener(RecordStartListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    public void setAckEnabled(boolean ackEnabled) {
        this.ackEnabled = ackEnabled;
    }

    public void setLessThanSecondAllowed(boolean lessThanSecondAllowed) {
        this.lessThanSecondAllowed = lessThanSecondAllowed;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setCustomSounds(int startRecordingSoundResId, int stopRecordingSoundResId, int cancelingSoundResId) {
        this.startSoundResId = startRecordingSoundResId;
        this.endSoundResId = stopRecordingSoundResId;
        this.cancelSoundResId = cancelingSoundResId;
    }

    public void setCounterTimeColor(@ColorInt int color) {
        counterChronometer.setTextColor(color);
    }

    /**
     * Sets the color filter of the slide to cancel arrow
     *
     * @param argb the hex code color, including 0xff for non transparent color
     */
    public void setSlideToCancelArrowColor(@ColorInt int argb) {
        slideToCancelArrow.setColorFilter(argb);
    }

    public void setSlideMarginEnd(int dimen) {
        applyMarginEnd(dimen);
    }

    /**
     * Set the cancel offset at which we will trigger the cancel/listener event
     */
    public void setCancelOffset(float cancelOffset) {
        this.cancelOffset = cancelOffset;
    }


    /**
     * Sets the horizontal offset past which the recording is cancelled and reset,
     * reduced by the value taken from the system insets
     */
    public void setCancelAndResetOffset(float cancelAndResetOffset) {
        this.cancelAndResetOffset = cancelAndResetOffset - UiHelpers.getSystemInsets(getContext()).left;
    }

    public void setTopSlideLayout(RelativeLayout topSlideLayout) {
        this.topSlideLayout = topSlideLayout;
    }

    public void setTopSliderOkView(AppCompatTextView topSliderOkView) {
        this.topSliderOkView = topSliderOkView;

    }

    /**
     * This overload also refreshes ackEnabled from the messaging manager; the other one leaves it
     * as it is.
     */
    public void setOkSendOptionEnabled(Context context, boolean okSendOptionEnabled) {
        this.ackEnabled = STWMessagingManager.getInstance().isMessageRequireAckAllowed(context);
        this.okSendOptionEnabled = okSendOptionEnabled;
    }

    public void setOkSendOptionEnabled(boolean okSendOptionEnabled) {
        this.okSendOptionEnabled = okSendOptionEnabled;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    /**
     * Needs both layouts set. The top layout shows only when visibility and ackEnabled are true
     * and the OK-send option is off; slideLayout turns INVISIBLE rather than GONE so it keeps its
     * space.
     */
    public void setTopSlideLayoutVisibility(boolean visibility) {
        if (topSlideLayout != null && slideLayout != null) {
            if (visibility && ackEnabled) {
                if (okSendOptionEnabled) {
                    topSlideLayout.setVisibility(GONE);
                } else {
                    topSlideLayout.setVisibility(VISIBLE);
                }
                slideLayout.setVisibility(VISIBLE);
            } else {
                topSlideLayout.setVisibility(GONE);
                slideLayout.setVisibility(INVISIBLE);
            }
        }
    }

}
