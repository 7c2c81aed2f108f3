/*
 * Hosts this view's own layout inside a PopupWindow sized to the stored keyboard height. The
 * constructor inflates the layout into itself, reads the height from preferences and builds a
 * full-width, non-focusable popup that reacts to outside touches. onTouchEvent closes the popup on
 * a touch outside it, and setHeight lets callers resize it.
 */
package com.dormeren.smartms.ui.view.attachment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import preferences.PreferenceHelper;

import app.config7.AppConfig;

public class UploadFileAttachmentView extends LinearLayout {

    public final PopupWindow popupWindow;

    public UploadFileAttachmentView(final Context context) {
        this(context, null);
    }

    public UploadFileAttachmentView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public UploadFileAttachmentView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root returns this same view, so the popup below wraps this
        // layout itself.
        final View view = View.inflate(context, 2131558675, this);
        STWLoggerHelper.LOGGER.i(Pair.create("UploadFileAttachmentView", "initView"), "ATTACHMENT", "Upload File Attachment View is displayed");
        // Falls back to AppConfig.defaultAvatarSize when no keyboard_height preference has been
        // saved.
        final int keyboardHeight = PreferenceHelper.getPreferences(context).getInt("keyboard_height", AppConfig.defaultAvatarSize);

        // Full width; the final false makes the popup non-focusable, so it does not take input
        // focus from the window behind it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);
        popupWindow.setAnimationStyle(2132082690);
        popupWindow.setOutsideTouchable(true);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch outside closes the popup if it is showing, and the event is consumed in either
        // case.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            super.performClick();
        }
        return super.onTouchEvent(event);
    }

    /**
     * PopupWindow applies a new height on its next show or update call, not to a popup already on
     * screen.
     */
    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }
}
