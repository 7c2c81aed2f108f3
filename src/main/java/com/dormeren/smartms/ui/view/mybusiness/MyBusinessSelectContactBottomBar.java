package com.dormeren.smartms.ui.view.mybusiness;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.dormeren.smartms.ui.view.BaseBottomBar;
import com.dormeren.smartms.ui.view.contact.ContactFilterView;

import app.mybusiness.widgets.SelectContactAddClickListener;
import app.mybusiness.widgets.SelectContactBarListener;
import app.mybusiness.widgets.SelectContactCancelClickListener;
import app.mybusiness.widgets.SelectContactConfirmClickListener;
import widgets.SelectContactListener;
import app.mybusiness.widgets.SelectContactSearchClickListener;

/**
 * A bottom bar for contact selection; its child views are bound in initView, which the
 * BaseBottomBar constructors are expected to call.
 */
public class MyBusinessSelectContactBottomBar extends BaseBottomBar {

    public ImageButton backButton;
    public ImageButton submitButton;
    public ImageButton completeButton;
    public ImageButton cancelButton;
    public ContactFilterView contactFilterView;

    /**
     * Inits the view.
     * @param context Context
     */
    @Override
    public final void initView(Context context) {
        inflate(context, 2131558578, this);
        backButton = findViewById(2131362313);
        submitButton = findViewById(2131362315);
        completeButton = findViewById(2131362311);
        cancelButton = findViewById(2131362314);
        contactFilterView = findViewById(2131362312);
    }

    /**
     * Instantiates a new my business select contact bottom bar.
     *
     * @param context the context
     */
    public MyBusinessSelectContactBottomBar(Context context) {
        super(context);
    }

    /**
     * Instantiates a new my business select contact bottom bar.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public MyBusinessSelectContactBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new my business select contact bottom bar.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public MyBusinessSelectContactBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Gets the menu view.
     *
     * @return null, this bar has no menu view
     */
    @Override
    public View getMenuView() {
        return null;
    }

    public SelectContactListener getListener() {
        return null;
    }

    /**
     * Sets the complete button visible state.
     */
    public void setCompleteButtonButtonVisible(boolean visible) {
        // Complete and submit share one slot, and exactly one of the two is visible at any time.
        if(visible) {
            completeButton.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        } else {
            completeButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener argument is not stored, and getListener always returns null; each click handler
     * receives only this bar.
     */
    public void setMyBusinessSelectContactBottomBarListener(SelectContactListener listener){

        submitButton.setOnClickListener(new SelectContactCancelClickListener(this));
        completeButton.setOnClickListener(new SelectContactConfirmClickListener(this));
        backButton.setOnClickListener(new SelectContactSearchClickListener(this));
        cancelButton.setOnClickListener(new SelectContactAddClickListener(this));
        contactFilterView.setOnSwitchListener(new SelectContactBarListener(this));
    }

    /**
     * Both actions are toggled together, so whichever button is currently shown reflects the same
     * state.
     */
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        completeButton.setEnabled(enabled);
    }
}
