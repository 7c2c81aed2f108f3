package com.dormeren.smartms.ui.view;

import android.view.ViewTreeObserver;

/**
 * Listens for {@link ExpandableTextView} layout, removes the layout listener and lets the view process its laid out description
 */
public final class ExpandableTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    public final ExpandableTextView textView;

    public ExpandableTextLayoutListener(ExpandableTextView textView, int mode) {
        this.mode = mode;
        this.textView = textView;
    }

    @Override
    public final void onGlobalLayout() {
        // Mode 0 removes the listener the view holds; other modes remove this instance. Either way
        // it runs once, before the description is processed.
        switch (mode) {
            case 0:
                // remove the listener held by the view
                if (textView.getGlobalLayoutListener() != null)
                    textView.getTxtDescription().getViewTreeObserver().removeOnGlobalLayoutListener(textView.getGlobalLayoutListener());
                textView.onDescriptionLayout();
                break;
            default:
                textView.getTxtDescription().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                textView.onDescriptionLayout();
                break;
        }
    }
}
