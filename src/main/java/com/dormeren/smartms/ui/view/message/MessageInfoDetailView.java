package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Detail line shown under a message (its time and state, or its call sessions). Subclasses
 * inflate their layout and find their views in inflateViews or initViews, and set their listeners
 * in initEvent; all three run once, when the view is built.
 */
public class MessageInfoDetailView extends LinearLayout {

    @Nullable
    public TextView timeText;

    public MessageInfoDetailView(@NonNull Context context) {
        this(context, null);
    }

    public MessageInfoDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageInfoDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflateViews();
        initViews();
        initEvent();
    }

    /** Inflates the layout of the detail and finds its views. */
    public void inflateViews() {
    }

    /** Finds the views of the detail. */
    public void initViews() {
    }

    /** Sets the listeners of the detail's views. */
    public void initEvent() {
    }

    /** Clears what the last message set. */
    public void reset() {
    }
}
