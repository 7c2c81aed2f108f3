/*
 * Shows a description in an inflated TextView cut to maxLines lines with an ellipsis and a bottom
 * drawable, and restores the full text when the TextView is tapped. Truncation needs line layout,
 * so ellipsize runs from init and again from onDescriptionLayout, which a global layout listener
 * calls after layout. Once expanded is true, later layouts leave the text whole. The full text
 * lives in the text field while the TextView may hold a shortened copy; setText replaces both.
 * onDetachedFromWindow removes the listener registered in init.
 */
package com.dormeren.smartms.ui.view;

import app.config3.AttrIds;
import app.util.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dormeren.smartms.R;

public class ExpandableTextView extends FrameLayout {

    public TextView txtDescription;
    public CharSequence text;
    /**
     * Default of 3, overridden by index 0 of AttrIds.CHIP_ATTRS when that attribute is set.
     */
    public Integer maxLines = 3;
    /**
     * Set by a tap on the truncated text; only init sets it back to false.
     */
    public boolean expanded;
    public ViewTreeObserver viewTreeObserver;
    /**
     * Only the listener created in init is kept here, so onDetachedFromWindow can remove only that
     * one.
     */
    public ExpandableTextLayoutListener globalLayoutListener;

    public ExpandableTextView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public ExpandableTextView(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet, 0);
    }

    public ExpandableTextView(@NonNull Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet, defStyleAttr);
    }

    public final void init(@NonNull Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The finally block recycles the array even if reading the value throws.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, AttrIds.CHIP_ATTRS, defStyleAttr, 0);
        try {
            maxLines = typedArray.getInt(0, maxLines);
        } finally {
            typedArray.recycle();
        }


        // inflate the content into this view
        LayoutInflater
                .from(context)
                .inflate(2131558983, this);

        // The lookup works only after the inflate above has added the content to this view.
        txtDescription = findViewById(R.id.expandable_textview_txtDescription);

        // Null on first init, so a single listener is registered for this instance.
        if (viewTreeObserver == null) {
            viewTreeObserver = txtDescription.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener = new ExpandableTextLayoutListener(this, 0));
        }

        expanded = false;

        // Before first layout the TextView has no layout, so getLineCount returns 0. This call
        // then only clears the drawable and the click handler, and the real cut happens in
        // onDescriptionLayout.
        ellipsize();

        postInvalidate();
    }

    public final void ellipsize() {
        if (txtDescription.getLineCount() > this.maxLines) {
            // getLineEnd gives the offset just past the last allowed line, and 3 characters are
            // dropped to make room for the ellipsis; e.g. maxLines 3 with the third line ending at
            // 120 keeps 117 characters plus "…".
            int readMoreChange = txtDescription.getLayout().getLineEnd(this.maxLines - 1) - 3;
            // Concatenating with a String yields a plain String, so any spans in the original text
            // are not kept in the shortened copy.
            CharSequence text = txtDescription.getText().subSequence(0, readMoreChange) + "…";
            txtDescription.setText(text);
            txtDescription.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 2131231387);
            // The tap handler exists only while the text is truncated.
            setImgOnClickListener();
        } else if (txtDescription.getLineCount() <= this.maxLines) {
            txtDescription.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            txtDescription.setOnClickListener(null);
        }
    }

    public void setImgOnClickListener() {
        txtDescription.setOnClickListener(view -> {
            // The guard makes later taps do nothing. setText restores the full stored text and
            // removes this handler.
            if (!expanded) {
                expanded = true;
                setText(text);
            }
        });
    }

    /**
     * Null or empty text hides the TextView and stores "". Non-empty text makes it visible again.
     */
    public void setText(CharSequence text) {

        txtDescription.setText(text);

        if (StringUtils.isEmpty(text)) {
            txtDescription.setVisibility(GONE);
            this.text = "";
        } else {
            txtDescription.setVisibility(VISIBLE);
            this.text = text;
        }

        // Shows the stored value, so null input ends up as an empty string in the TextView.
        txtDescription.setText(this.text);

        // Drops any tap-to-expand handler from ellipsize; the text is cut again only if ellipsize
        // runs later, for example from onDescriptionLayout.
        txtDescription.setOnClickListener(null);
    }

    public void setChangedOrientation() {
        // The new listener is registered before setText so that the layout pass triggered by the
        // new text reaches onDescriptionLayout. It is not stored in globalLayoutListener.
        viewTreeObserver = txtDescription.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ExpandableTextLayoutListener(this, 1));
        setText(text);
    }

    /** Runs once the description is laid out (ExpandableTextLayoutListener removes itself first). */
    public void onDescriptionLayout() {
        // After the user expands the text, later layout passes keep the full text.
        if (!expanded) {
            ellipsize();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Both null checks let detach run even if init did not get as far as creating the view or
        // the listener.
        if (txtDescription != null) {
            final ViewTreeObserver observer = txtDescription.getViewTreeObserver();

            if (globalLayoutListener != null) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
            }
        }
        super.onDetachedFromWindow();
    }

    public ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener() {
        return globalLayoutListener;
    }

    public TextView getTxtDescription() {
        return txtDescription;
    }
}
