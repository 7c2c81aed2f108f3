/*
 * Adds to the autocomplete text view a subscription to a process event, on which the delete icon
 * is redrawn from whether the view holds any text. Each constructor subscribes; detaching disposes
 * the subscription and sets a flag, and the next attach subscribes again and clears it.
 * Suggestions load only when the business settings allow autocomplete, and the delete icon is
 * always a plain end drawable.
 */
package com.dormeren.smartms.ui.view.customfont;

import app.util.UiHelpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi;

public class MyBusinessAutoCompleteTextView extends CustomFontAutoCompleteTextView {

    /**
     * The subscription is created in each constructor and disposed on detach; a view that is
     * reattached subscribes again.
     */
    public Disposable subscription;
    /**
     * True from detach until the next attach; because the constructors already subscribe, the
     * first attach leaves the subscription as it is.
     */
    private boolean subscriptionDisposed;
    public static final int DEFAULT_FLAG = 0;

    public MyBusinessAutoCompleteTextView(Context context) {
        super(context);
        // The callback looks only at the text, not at focus or deleteIconVisible, so the icon can
        // show on an unfocused view that has text.
        subscription = STWProcessApi.INSTANCE.subscribeFor(new String[]{"mybusiness.feature.process.auto.complete.changed"}, b -> {
            updateDeleteIcon(getText() != null && !TextUtils.isEmpty(getText().toString()));
        });
    }


    public MyBusinessAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        STWProcessApi stwProcessApi = STWProcessApi.INSTANCE;
        subscription = stwProcessApi.subscribeFor(new String[]{"mybusiness.feature.process.auto.complete.changed"}, b -> {
            updateDeleteIcon(getText() != null && !TextUtils.isEmpty(getText().toString()));
        });
    }

    public void setWeight(float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        } else {
            params.weight = weight;
        }
        setLayoutParams(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (subscriptionDisposed) {
            subscription = STWProcessApi.INSTANCE.subscribeFor(new String[]{"mybusiness.feature.process.auto.complete.changed"}, b -> {
                updateDeleteIcon(getText() != null && !TextUtils.isEmpty(getText().toString()));
            });
            subscriptionDisposed = false;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The flag set here tells onAttachedToWindow that it must subscribe again.
        subscription.dispose();
        subscriptionDisposed = true;
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean isAutoCompleteEnabled() {
        // The inherited initAdapter checks this first, so when it returns false no suggestions are
        // read and no adapter is set.
        return STWMyBusinessSettingsApi.INSTANCE.isAutoCompleteAllowed(getContext());
    }

    @Override
    public final void updateDeleteIcon(boolean visible) {
        // Unlike the inherited version, min lines are not checked, so the icon keeps its intrinsic
        // bounds.
        if (visible) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, deleteIcon, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }


    @Override
    public final boolean onTextContextMenuItem(int id) {
        // The parent's copy and toast run first; the selection is copied here only when the
        // parent did not handle the item, and the parent's toast shows for both.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        // The range is read before the default action, which removes the text on cut. Ordering and
        // clamping handle a backward selection (5 to 2 gives 2 to 5) and no selection (-1 gives 0
        // to 0, an empty string).
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        String selected = String.valueOf(getText()).substring(start, end);
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
            case android.R.id.copy:
                if (!consumed) {
                    UiHelpers.copyToClipboard(getContext(), selected);
                }
                break;
            default:
                break;
        }
        return consumed;
    }

}
